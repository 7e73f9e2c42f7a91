/*
 * Runnable that closes dialog 3 and shows a long toast saying track info could not be fetched. It
 * leaves the activity's task and item fields unchanged.
 */
package com.teldelor.devro.tamir01;

import android.widget.Toast;

final class TrackInfoErrorToast2 implements Runnable
{
    final Audio82711 audio;

    TrackInfoErrorToast2(Audio82711 audio)
    {
        this.audio = audio;
    }

    public final void run()
    {
        audio.removeDialog(3);
        Toast.makeText(audio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
