/*
 * Copies the service's playback position into the seek bar and the elapsed-time text. While the
 * service is playing, it reposts audio.progressRunnable every 1000 ms, and the loop ends on the
 * first run after playback stops.
 */
package com.teldelor.devro.tamir01;

final class ProgressUpdateRunnable implements Runnable {
    final Audio82705 audio;

    ProgressUpdateRunnable(Audio82705 audio82705) {
        this.audio = audio82705;
    }

    public final void run() {
        if (audio.audioService != null) {
            if (audio.seekBar != null) {
                int position = audio.audioService.getPosition();
                // A position of -1 shows "0:00" instead of a formatted time, though the bar is
                // still given -1.
                if (position != -1) {
                    audio.seekBar.setProgress(position);
                    audio.setCurrentTimeText(TimeFormatter.format(position));
                } else {
                    audio.seekBar.setProgress(position);
                    audio.setCurrentTimeText("0:00");
                }
                if (audio.audioService.isPlaying()) {
                    audio.seekBar.postDelayed(audio.progressRunnable, 1000);
                }
            }
        }
    }
}
