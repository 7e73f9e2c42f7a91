/*
 * Refreshes the seek bar and time label from the audio service's position, then reposts
 * positionUpdater every 1000 ms for as long as the service reports playing.
 */
package com.teldelor.devro.tamir01;

final class ProgressUpdater3 implements Runnable {
    final Audio82708 owner;

    ProgressUpdater3(Audio82708 audio) {
        owner = audio;
    }

    public final void run() {
        if (owner.audioService == null) {
            return;
        }

        // With no seek bar there is nothing to draw, so the chain stops.
        if (owner.seekBar == null) {
            return;
        }
        // A position of -1 is passed to the seek bar as it is, while the label falls back to
        // "0:00" rather than a formatted value.
        int i = owner.audioService.getPosition();
        if (i != -1) {
            owner.seekBar.setProgress(i);
            owner.setCurrentTime(TimeFormatter.format(i));
        } else {
            owner.seekBar.setProgress(i);
            owner.setCurrentTime("0:00");
        }
        // Once playback is paused or stopped the chain ends, and someone must post positionUpdater
        // again to resume updates.
        if (owner.audioService.isPlaying()) {
            owner.seekBar.postDelayed(owner.positionUpdater, 1000L);
        }
    }
}
