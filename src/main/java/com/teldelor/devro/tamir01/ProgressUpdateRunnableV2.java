/*
 * Keeps a screen's seek bar and current-time label in step with the bound audio service. It reads
 * the service and the views through the Audio82713 fields it holds, writes the position, and
 * reposts one second later while the service is playing. The repost goes to activity.seekRunnable
 * rather than to this object, so the loop continues through whatever that field holds.
 */
package com.teldelor.devro.tamir01;

// Runnable for updating the seek bar and current time view during playback.
final class ProgressUpdateRunnableV2 implements Runnable {

    final Audio82713 activity;

    ProgressUpdateRunnableV2(Audio82713 outer) {
        this.activity = outer;
    }

    @Override
    public final void run() {
        // Before a service is bound, nothing is updated and nothing is rescheduled.
        if (activity.audioService == null) {
            return;
        }
        // Without a seek bar it does not reschedule.
        if (activity.seekBar != null) {
            int pos = activity.audioService.getPosition();
            // -1 shows as 0:00; SeekBar clamps negative progress to zero.
            if (pos != -1) {
                activity.seekBar.setProgress(pos);
                activity.setCurrentTime(TimeFormatter.format(pos));
            } else {
                activity.seekBar.setProgress(pos);
                activity.setCurrentTime("0:00");
            }
            // Repeats every 1000 ms while the service is playing; once false, updates stop until posted again.
            if (activity.audioService.isPlaying()) {
                activity.seekBar.postDelayed(activity.seekRunnable, 1000L);
            }
        }
    }
}
