/*
 * Turns seek-bar drags into seeks on the playback service and keeps the elapsed-time label in step
 * with the thumb.
 */
package com.teldelor.devro.tamir01;

import android.widget.SeekBar;

final class SeekBarListener4 implements SeekBar.OnSeekBarChangeListener
{
    final Audio82711 audio;

    SeekBarListener4(Audio82711 audio)
    {
        this.audio = audio;
    }

    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
    {
        // Progress set in code, such as the periodic position updates, arrives with fromUser false
        // and so never causes a seek.
        if(fromUser && audio.audioService != null)
        {
            // The time label follows the thumb even when no seek is sent.
            if(audio.isPlayingPlaylist())
                audio.audioService.seekTo(progress);
            audio.setCurrentTime(TimeFormatter.format(progress));
        }
    }

    /**
     * Neither start nor end of a touch needs handling; each change is acted on as it arrives.
     */
    public final void onStartTrackingTouch(SeekBar seekbar)
    {
    }

    public final void onStopTrackingTouch(SeekBar seekbar)
    {
    }
}
