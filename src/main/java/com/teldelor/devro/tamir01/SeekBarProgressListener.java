/*
 * Seeks playback and updates the time label when the user drags the seek bar. The touch tracking
 * callbacks do nothing.
 */
package com.teldelor.devro.tamir01;

import android.widget.SeekBar;

final class SeekBarProgressListener implements SeekBar.OnSeekBarChangeListener {
    final Audio82708 audio;

    SeekBarProgressListener(Audio82708 activity) {
        audio = activity;
    }

    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Progress set by code arrives with fromUser false and is skipped, so ticker updates never
        // cause a seek.
        if ((fromUser) && (audio.audioService != null)) {
            // A seek only happens during playlist playback, but the label follows the drag either
            // way.
            if (audio.isPlayingPlaylist()) {
                audio.audioService.seekTo(progress);
            }
            audio.setCurrentTime(TimeFormatter.format(progress));
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) { }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) { }
}
