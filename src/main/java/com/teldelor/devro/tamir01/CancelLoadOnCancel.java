/*
 * Handles the user cancelling the track-info wait: it cancels the pending task with cancel(true),
 * clears the task and pending item, and removes dialog 3.
 */
package com.teldelor.devro.tamir01;

import android.content.DialogInterface;

final class CancelLoadOnCancel implements DialogInterface.OnCancelListener {
    final Audio82708 audio;

    CancelLoadOnCancel(Audio82708 activity) {
        audio = activity;
    }

    public final void onCancel(DialogInterface dialog) {
        // With no task in flight, cancelling has no effect at all.
        if (audio.trackInfoTask != null) {
            audio.trackInfoTask.cancel(true);
            audio.trackInfoTask = null;
            audio.pendingTrackInfoItem = null;
            audio.removeDialog(3);
        }
    }
}
