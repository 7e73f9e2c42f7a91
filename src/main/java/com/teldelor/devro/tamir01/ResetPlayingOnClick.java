/*
 * Clears showingTrackInfo when any button of the track-info dialog is clicked.
 */
package com.teldelor.devro.tamir01;

import android.content.DialogInterface;

final class ResetPlayingOnClick implements DialogInterface.OnClickListener {
    final Audio82708 audio;

    ResetPlayingOnClick(Audio82708 activity) {
        audio = activity;
    }

    public final void onClick(DialogInterface dialog, int which) {
        audio.showingTrackInfo = false;
    }
}
