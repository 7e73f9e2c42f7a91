/*
 * Copies the playback position into the seek bar and elapsed-time label, then re-posts the
 * progressRunnable field one second later while playback continues.
 */
package com.teldelor.devro.tamir01;

final class ProgressUpdateRunnable3 implements Runnable
{
    final Audio82711 audio;

    ProgressUpdateRunnable3(Audio82711 audio)
    {
        this.audio = audio;
    }

    public final void run()
    {
        if(audio.audioService != null)
            if(audio.seekBar != null)
            {
                int progress = audio.audioService.getPosition();
                // A position of -1 means none is available. The label shows "0:00" rather than a
                // formatted -1, although the bar itself is still given -1.
                if(progress != -1)
                {
                    audio.seekBar.setProgress(progress);
                    audio.setCurrentTime(TimeFormatter.format(progress));
                } else
                {
                    audio.seekBar.setProgress(progress);
                    audio.setCurrentTime("0:00");
                }
                // When playback is not active, nothing is posted, so updates stop until something
                // posts the runnable again.
                if(audio.audioService.isPlaying())
                    audio.seekBar.postDelayed(audio.progressRunnable, 1000L);
            }
    }
}
