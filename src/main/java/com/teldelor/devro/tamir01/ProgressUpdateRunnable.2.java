package com.teldelor.devro.tamir01;

final class ProgressUpdateRunnable implements Runnable {
    final Audio82706 audio;

    ProgressUpdateRunnable(Audio82706 audio82706) {
        this.audio = audio82706;
    }

    public final void run() {
        if (audio.audioService != null) {
            if (audio.seekBar != null) {
                int position = audio.audioService.getPosition();
                // -1 means the player has no position. SeekBar clamps it to 0, and the label shows
                // 0:00.
                if (position != -1) {
                    audio.seekBar.setProgress(position);
                    Audio82706.setCurrentTime(audio, Audio82706.formatTime(position));
                } else {
                    audio.seekBar.setProgress(position);
                    Audio82706.setCurrentTime(audio, "0:00");
                }
                // Reschedules itself every 1000 ms only while playing. Once playback stops, the
                // loop ends until the runnable is posted again.
                if (audio.audioService.isPlaying()) {
                    audio.seekBar.postDelayed(audio.progressRunnable, 1000);
                }
            } else {
                Audio82706.refreshPlayback();
            }
        }
    }
}
