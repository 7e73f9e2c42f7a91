/*
 * Clears showingTrackInfo when any button of the attached dialog is clicked; the button index is
 * ignored.
 */
package com.teldelor.devro.tamir01;

import android.content.DialogInterface;

final class DialogClickListener implements DialogInterface.OnClickListener {
    final Audio82705 audio;

    DialogClickListener(Audio82705 audio82705) {
        this.audio = audio82705;
    }

    public final void onClick(DialogInterface dialogInterface, int i) {
        audio.showingTrackInfo = false;
    }
}
