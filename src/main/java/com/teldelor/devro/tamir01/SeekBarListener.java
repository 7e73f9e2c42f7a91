/*
 * Handles user drags on the seek bar. The service seeks only while isPlaylistActive() holds, but
 * the time label follows the drag either way, so the label can move while playback does not.
 */
package com.teldelor.devro.tamir01;

import android.widget.SeekBar;

// OnSeekBarChangeListener for the playback SeekBar
final class SeekBarListener implements SeekBar.OnSeekBarChangeListener {

    final Audio82297 activity;

    SeekBarListener(Audio82297 activity) {
        this.activity = activity;
    }

    @Override
    public final void onProgressChanged(SeekBar seekbar, int progress, boolean fromUser) {
        // Progress set from code arrives with fromUser false and is ignored, so refreshing the bar
        // never causes a seek.
        if (fromUser && activity.audioService != null) {
            if (activity.isPlaylistActive()) {
                activity.audioService.seekTo(progress);
            }
            String timeStr = TimeFormatter.format(progress);
            activity.setCurrentTime(timeStr);
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekbar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekbar) {
    }
}
