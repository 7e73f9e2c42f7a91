/*
 * Each run alternates the current-time label's visibility, showing it when timeVisible is true and
 * hiding it otherwise, so repeated posting makes it blink.
 */
package com.teldelor.devro.tamir01;

import android.view.View;

final class VisibilityBlinkRunnable implements Runnable
{
    final Audio82711 audio;

    VisibilityBlinkRunnable(Audio82711 audio)
    {
        this.audio = audio;
    }

    public final void run()
    {
        if(audio.timeCurrent != null)
        {
            if(audio.timeVisible)
                audio.timeCurrent.setVisibility(View.VISIBLE);
            else
                audio.timeCurrent.setVisibility(View.INVISIBLE);
            // Flipping after use means the next run does the opposite.
            audio.timeVisible = !audio.timeVisible;
        }
    }
}
