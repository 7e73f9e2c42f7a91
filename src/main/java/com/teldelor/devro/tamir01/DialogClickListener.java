package com.teldelor.devro.tamir01;

import android.content.DialogInterface;

final class DialogClickListener implements DialogInterface.OnClickListener {
    final Audio82706 audio;

    DialogClickListener(Audio82706 audio82706) {
        this.audio = audio82706;
    }

    /**
     * The button index is ignored; any press clears showingTrackInfo.
     */
    public final void onClick(DialogInterface dialogInterface, int i) {
        audio.showingTrackInfo = false;
    }
}
