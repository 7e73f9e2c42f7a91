/*
 * Toggles the current-time label between visible and invisible each time it runs, which makes the
 * label blink when posted repeatedly.
 */
package com.teldelor.devro.tamir01;

import android.view.View;

final class AltVisibilityBlinkRunnable implements Runnable
{
    final Audio82711 audio;

    AltVisibilityBlinkRunnable(Audio82711 audio)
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
            // The flag is flipped after use. A true flag shows the label now, and the next run
            // hides it.
            audio.timeVisible = !audio.timeVisible;
        }
    }
}
