package com.teldelor.devro.tamir01;

import android.widget.ScrollView;

/**
 * Restores the saved vertical offset trackInfoScrollY; the horizontal offset is always 0.
 */
final class ScrollToEndRunnable implements Runnable
{
    final Audio82711 audio;
    final ScrollView scrollView;

    ScrollToEndRunnable(Audio82711 audio, ScrollView scrollView)
    {
        this.audio = audio;
        this.scrollView = scrollView;
    }

    public final void run()
    {
        scrollView.scrollTo(0, audio.trackInfoScrollY);
    }
}
