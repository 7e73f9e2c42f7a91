/*
 * Clears showingTrackInfo when the dialog it is attached to is cancelled, such as by the back key.
 */
package com.teldelor.devro.tamir01;

import android.content.DialogInterface;

final class DialogCancelListener2 implements DialogInterface.OnCancelListener {
    final Audio82705 audio;

    DialogCancelListener2(Audio82705 audio82705) {
        this.audio = audio82705;
    }

    public final void onCancel(DialogInterface dialogInterface) {
        audio.showingTrackInfo = false;
    }
}
