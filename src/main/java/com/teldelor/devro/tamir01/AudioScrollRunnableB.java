package com.teldelor.devro.tamir01;

import android.widget.ScrollView;

/**
 * Restores a scroll view to the activity's saved track info offset, keeping x at zero.
 */
final class AudioScrollRunnableB implements Runnable {
    final Audio82705 audio;
    final ScrollView scrollView;

    AudioScrollRunnableB(Audio82705 audio82705, ScrollView scrollView) {
        this.audio = audio82705;
        this.scrollView = scrollView;
    }

    public final void run() {
        // The offset is read when run executes, not when the runnable is built.
        scrollView.scrollTo(0, audio.trackInfoScrollY);
    }
}
