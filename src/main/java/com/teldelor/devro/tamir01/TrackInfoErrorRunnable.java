/*
 * Closes loading dialog 3 and shows a long toast saying track info could not be fetched;
 * pendingInfoItem and infoTask are left unchanged.
 */
package com.teldelor.devro.tamir01;

import android.widget.Toast;

final class TrackInfoErrorRunnable implements Runnable {
    final Audio82705 audio;

    TrackInfoErrorRunnable(Audio82705 audio82705) {
        this.audio = audio82705;
    }

    public final void run() {
        audio.removeDialog(3);
        Toast.makeText(audio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
