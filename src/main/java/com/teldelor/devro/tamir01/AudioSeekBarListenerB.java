package com.teldelor.devro.tamir01;

import android.widget.SeekBar;

final class AudioSeekBarListenerB implements SeekBar.OnSeekBarChangeListener {
    final Audio82706 audio;

    AudioSeekBarListenerB(Audio82706 audio82706) {
        this.audio = audio82706;
    }

    /**
     * Reacts only to user drags; setProgress calls from code pass fromUser false.
     */
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser && audio.audioService != null) {
            // The player seeks only if it is playing this playlist. The time label still tracks
            // the thumb position.
            if (audio.isPlayingPlaylist()) {
                audio.audioService.seekTo(progress);
            }
            Audio82706.setCurrentTime(audio, Audio82706.formatTime(progress));
        }
    }

    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    public final void onStopTrackingTouch(SeekBar seekBar) {
    }
}
