/*
 * Closes dialog 3 and shows a long toast saying the track info could not be fetched.
 */
package com.teldelor.devro.tamir01;

import android.widget.Toast;

final class TrackInfoErrorToast implements Runnable {
    final Audio82708 audio;

    TrackInfoErrorToast(Audio82708 activity) {
        audio = activity;
    }

    public final void run() {
        audio.removeDialog(3);
        Toast.makeText(audio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
