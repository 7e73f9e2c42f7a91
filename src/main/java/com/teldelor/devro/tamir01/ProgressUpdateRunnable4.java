/*
 * Performs one seek-bar refresh tick for Audio82712. It reads the service position, sets the bar
 * and the current-time label, and posts activity.seekUpdater again after 1000 ms only while the
 * service is playing. Once playback stops, no further tick is posted from here.
 */
package com.teldelor.devro.tamir01;

final class ProgressUpdateRunnable4
    implements Runnable
{
    ProgressUpdateRunnable4(Audio82712 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        // With no service bound there is no position to read, and no further tick is posted.
        if(activity.audioService == null) {
            return;
        }
        if(activity.seekBar != null) {
            int currentPosition = activity.audioService.getPosition();
            // A position of -1 is not formatted; the label shows "0:00" instead, while the bar
            // still receives the raw value.
            if(currentPosition != -1) {
                activity.seekBar.setProgress(currentPosition);
                activity.setCurrentTime(TimeFormatter.format(currentPosition));
            } else {
                activity.seekBar.setProgress(currentPosition);
                activity.setCurrentTime("0:00");
            }
            if(activity.audioService.isPlaying()) {
                // The delay is in milliseconds, so the bar updates about once a second during
                // playback.
                activity.seekBar.postDelayed(activity.seekUpdater, 1000L);
            }
            return;
        } else
        {
            // Without a seek bar there is nothing to update.
            return;
        }
    }

    final Audio82712 activity;
}
