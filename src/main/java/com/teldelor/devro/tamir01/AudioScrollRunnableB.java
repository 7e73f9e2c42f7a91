package com.teldelor.devro.tamir01;

import android.widget.ScrollView;

/**
 * Scrolls the dialog's scroll view back to the saved offset in trackInfoScrollY; the horizontal
 * offset is always 0.
 */
final class AudioScrollRunnableB implements Runnable {
    final Audio82705 audio;
    final ScrollView scrollView1;

    AudioScrollRunnableB(Audio82705 audio82705, ScrollView svDialog) {
        this.audio = audio82705;
        scrollView1 = svDialog;
    }

    public final void run() {
        scrollView1.scrollTo(0, audio.trackInfoScrollY);
    }
}
