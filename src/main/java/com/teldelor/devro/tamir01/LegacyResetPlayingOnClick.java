/*
 * Clears showingTrackInfo when the track-info dialog's button is clicked, whichever button was
 * pressed.
 */
package com.teldelor.devro.tamir01;

import android.content.DialogInterface;

final class LegacyResetPlayingOnClick implements DialogInterface.OnClickListener {
    final Audio82708 audio;

    LegacyResetPlayingOnClick(Audio82708 activity) {
        audio = activity;
    }

    public final void onClick(DialogInterface dialog, int which) {
        audio.showingTrackInfo = false;
    }
}
