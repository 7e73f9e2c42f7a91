/*
 * Scrolls the given view back to the vertical offset stored in the activity's trackInfoScrollY
 * field, with x fixed at zero.
 */
package com.teldelor.devro.tamir01;

import android.widget.ScrollView;

final class AudioScrollRunnable implements Runnable {
    final Audio82705 audio;
    final ScrollView scrollView;

    AudioScrollRunnable(Audio82705 audio82705, ScrollView view) {
        this.audio = audio82705;
        this.scrollView = view;
    }

    public final void run() {
        scrollView.scrollTo(0, audio.trackInfoScrollY);
    }
}
