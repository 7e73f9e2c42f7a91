/*
 * Handles user drags on the Audio82713 seek bar. The service seeks only when
 * isPlayingThisPlaylist() holds, while the current-time text follows the dragged position in every
 * case.
 */
package com.teldelor.devro.tamir01;

import android.widget.SeekBar;

// OnSeekBarChangeListener for the playback seek bar in Audio82713.
final class SeekBarListenerV2 implements SeekBar.OnSeekBarChangeListener {

    final Audio82713 activity;

    SeekBarListenerV2(Audio82713 outer) {
        this.activity = outer;
    }

    @Override
    public final void onProgressChanged(SeekBar seekbar, int progress, boolean fromUser) {
        // Progress set from code passes fromUser false and is skipped, so updating the bar cannot
        // trigger a seek.
        if (fromUser && activity.audioService != null) {
            if (activity.isPlayingThisPlaylist()) {
                activity.audioService.seekTo(progress);
            }
            activity.setCurrentTime(TimeFormatter.format(progress));
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekbar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekbar) {
    }
}
