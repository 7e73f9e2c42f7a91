/*
 * Turns user drags on the Audio82712 seek bar into seeks on the audio service and keeps the
 * current-time label in step. The touch start and stop callbacks do nothing.
 */
package com.teldelor.devro.tamir01;

import android.widget.SeekBar;

final class SeekListener implements android.widget.SeekBar.OnSeekBarChangeListener {
    SeekListener(Audio82712 activity) {
        this.activity = activity;
    }

    @Override
    public final void onProgressChanged(SeekBar seekbar, int progress, boolean fromUser) {
        // Only user drags act. Progress set by code has fromUser false and never seeks.
        if(fromUser && activity.audioService != null)
        {
            // The service seeks only while the activity plays its own playlist; the label follows
            // the drag regardless.
            if(activity.isPlayingPlaylist())
                activity.audioService.seekTo(progress);
            activity.setCurrentTime(TimeFormatter.format(progress));
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekbar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekbar) {
    }

    final Audio82712 activity;
}
