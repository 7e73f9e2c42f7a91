/*
 * Clears showingTrackInfo when the track-info dialog is cancelled, so the activity stops treating
 * it as shown.
 */
package com.teldelor.devro.tamir01;

import android.content.DialogInterface;

final class ResetPlayingOnCancel implements DialogInterface.OnCancelListener {
    final Audio82708 audio;

    ResetPlayingOnCancel(Audio82708 activity) {
        audio = activity;
    }

    public final void onCancel(DialogInterface dialog) {
        audio.showingTrackInfo = false;
    }
}
