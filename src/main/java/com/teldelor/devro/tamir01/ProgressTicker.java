/*
 * Refreshes the seek bar and time label from the audio service's position, then reposts
 * positionUpdater every 1000 ms while playback continues. It does nothing while no audio service
 * is bound.
 */
package com.teldelor.devro.tamir01;

final class ProgressTicker implements Runnable {
    final Audio82708 audio;

    ProgressTicker(Audio82708 activity) {
        audio = activity;
    }

    public final void run() {
        if (audio.audioService == null) {
            return;
        }

        // With no seek bar the chain stops.
        if (audio.seekBar == null) {
            return;
        }
        int i = audio.audioService.getPosition();
        // A position of -1 still goes to the seek bar, but the label shows the fixed text "0:00"
        // instead of a formatted time.
        if (i != -1) {
            audio.seekBar.setProgress(i);
            audio.setCurrentTime(TimeFormatter.format(i));
        } else {
            audio.seekBar.setProgress(i);
            audio.setCurrentTime("0:00");
        }
        // When playback is paused or stopped no repost happens, so another caller must post
        // positionUpdater again to restart updates.
        if (audio.audioService.isPlaying()) {
            audio.seekBar.postDelayed(audio.positionUpdater, 1000L);
        }
    }
}
