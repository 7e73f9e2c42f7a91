package com.teldelor.devro.tamir01;

import android.view.View;

/**
 * Each run applies the current flag, then flips it, so visibility alternates per run. It never
 * reposts itself.
 */
final class VisibilityBlinkRunnable implements Runnable
{
    final Audio82710 audio;

    VisibilityBlinkRunnable(Audio82710 audio)
    {
        this.audio = audio;
    }

    public final void run()
    {
        // With no view, the flag is not flipped either.
        if(audio.blinkView != null)
        {
            if(audio.blinkShown)
                audio.blinkView.setVisibility(View.VISIBLE);
            else
                audio.blinkView.setVisibility(View.INVISIBLE);
            audio.blinkShown = !audio.blinkShown;
        }
    }
}
