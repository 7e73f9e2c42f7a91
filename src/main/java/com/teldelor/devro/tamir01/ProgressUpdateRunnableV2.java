package com.teldelor.devro.tamir01;

// Runnable for updating the seek bar and current time view during playback.
final class ProgressUpdateRunnable implements Runnable {

    final PlaylistActivityV2 activity;

    ProgressUpdateRunnable(PlaylistActivityV2 outer) {
        this.activity = outer;
    }

    @Override
    public final void run() {
        if (activity.audioService == null) {
            return;
        }
        // Without a seek bar it only updates now playing and does not reschedule.
        if (activity.seekBar == null) {
            PlaylistActivityV2.updateNowPlaying();
        } else {
            int pos = activity.audioService.A();
            // -1 shows as 0:00; SeekBar clamps negative progress to zero.
            if (pos != -1) {
                activity.seekBar.setProgress(pos);
                String timeStr = PlaylistActivityV2.formatTime(pos);
                PlaylistActivityV2.setCurrentTimeText(activity, timeStr);
            } else {
                activity.seekBar.setProgress(pos);
                PlaylistActivityV2.setCurrentTimeText(activity, "0:00");
            }
            // Repeats every 1000 ms while B() holds; once false, updates stop until posted again.
            if (activity.audioService.B()) {
                activity.seekBar.postDelayed(activity.progressUpdater, 1000L);
            }
        }
    }
}
