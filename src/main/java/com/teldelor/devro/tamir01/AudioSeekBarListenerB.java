/*
 * Maps user seek bar drags to seekTo calls on the audio service and updates the elapsed time text
 * to the dragged position.
 */
package com.teldelor.devro.tamir01;

import android.widget.SeekBar;

final class AudioSeekBarListenerB implements SeekBar.OnSeekBarChangeListener {
    final Audio82705 audio;

    AudioSeekBarListenerB(Audio82705 audio82705) {
        this.audio = audio82705;
    }

    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user drags count, and nothing happens until the service is bound.
        if (fromUser && audio.audioService != null) {
            if (audio.isPlayingPlaylist()) {
                audio.audioService.seekTo(progress);
            }
            // Runs whether or not a seek was sent, so the label tracks the thumb while
            // isPlayingPlaylist is false.
            audio.setCurrentTimeText(TimeFormatter.format(progress));
        }
    }

    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    public final void onStopTrackingTouch(SeekBar seekBar) {
    }
}
