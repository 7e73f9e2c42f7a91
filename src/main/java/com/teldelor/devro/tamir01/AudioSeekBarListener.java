/*
 * Turns user drags of a seek bar into seek requests on the audio service and keeps the elapsed
 * time label in step with the thumb.
 */
package com.teldelor.devro.tamir01;

import android.widget.SeekBar;

final class AudioSeekBarListener implements SeekBar.OnSeekBarChangeListener {
    final Audio82705 audio;

    AudioSeekBarListener(Audio82705 audio82705) {
        this.audio = audio82705;
    }

    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Programmatic progress updates have fromUser false and are ignored, so moving the bar
        // during playback never triggers a seek.
        if (fromUser && audio.audioService != null) {
            if (audio.isPlayingPlaylist()) {
                audio.audioService.seekTo(progress);
            }
            // The label follows the thumb even when isPlayingPlaylist is false; only the seek is
            // skipped then.
            audio.setCurrentTimeText(TimeFormatter.format(progress));
        }
    }

    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    public final void onStopTrackingTouch(SeekBar seekBar) {
    }
}
