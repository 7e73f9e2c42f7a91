package com.teldelor.devro.tamir01;

/**
 * Refreshes the seek bar and time label, then posts itself again every second while the service
 * reports playback.
 */
final class ProgressTicker implements Runnable {
    final Audio82708 audio;

    ProgressTicker(Audio82708 activity) {
        audio = activity;
    }

    public final void run() {
        if (audio.audioService == null) {
            return;
        }

        // With no seek bar, only the player state is refreshed and the chain stops.
        if (audio.seekBar == null) {
            Audio82708.refreshPlayerState();
            return;
        }
        int i = audio.audioService.getCurrentPosition();
        // A position of -1 is shown as "0:00" instead of being formatted.
        if (i != -1) {
            audio.seekBar.setProgress(i);
            audio.setCurrentTime(Audio82708.formatTime(i));
        } else {
            audio.seekBar.setProgress(i);
            audio.setCurrentTime("0:00");
        }
        // When playback stops the chain ends, so positionUpdater must be posted again to resume
        // updates.
        if (audio.audioService.isPlaying()) {
            audio.seekBar.postDelayed(audio.positionUpdater, 1000L);
        }
    }
}
