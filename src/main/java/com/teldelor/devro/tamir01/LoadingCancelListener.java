/*
 * Cancelling the loading dialog cancels the pending info task with interruption, forgets its item
 * and removes dialog 3; with no task running nothing happens.
 */
package com.teldelor.devro.tamir01;

import android.content.DialogInterface;

final class LoadingCancelListener implements DialogInterface.OnCancelListener {
    final Audio82705 audio;

    LoadingCancelListener(Audio82705 audio82705) {
        this.audio = audio82705;
    }

    public final void onCancel(DialogInterface dialogInterface) {
        if (audio.infoTask != null) {
            audio.infoTask.cancel(true);
            audio.infoTask = null;
            audio.pendingInfoItem = null;
            audio.removeDialog(3);
        }
    }
}
