/*
 * Scrolls the given ScrollView to the saved trackInfoScrollY, with x fixed at 0. The offset is
 * read when the runner runs.
 */
package com.teldelor.devro.tamir01;

import android.widget.ScrollView;

final class ScrollToPosition implements Runnable {
    final Audio82708 audio;
    final ScrollView scrollView;

    ScrollToPosition(Audio82708 activity, ScrollView view) {
        audio = activity;
        scrollView = view;
    }

    public final void run() {
        scrollView.scrollTo(0, audio.trackInfoScrollY);
    }
}
