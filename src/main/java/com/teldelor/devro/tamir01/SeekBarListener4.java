package com.teldelor.devro.tamir01;

import android.widget.SeekBar;

final class SeekBarListener4 implements SeekBar.OnSeekBarChangeListener
{
    final Audio82710 audio;

    SeekBarListener4(Audio82710 audio)
    {
        this.audio = audio;
    }

    /**
     * Only user changes act, so progress set by code never seeks the service.
     */
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
    {
        if(fromUser && audio.audioService != null)
        {
            // The time label follows the thumb even when the item cannot seek.
            if(audio.isSeekable())
                audio.audioService.seekTo(progress);
            Audio82710.access$5600(audio, Audio82710.access$3000(progress));
        }
    }

    public final void onStartTrackingTouch(SeekBar seekbar)
    {
    }

    public final void onStopTrackingTouch(SeekBar seekbar)
    {
    }
}
