package com.teldelor.devro.tamir01;

import android.widget.ScrollView;

// Restores the saved scroll position of the track info view.
final class ScrollToLineRunnableV2 implements Runnable {

    final Audio82713 activity;
    final ScrollView view;

    ScrollToLineRunnableV2(Audio82713 outer, ScrollView sv) {
        this.activity = outer;
        this.view = sv;
    }

    @Override
    public final void run() {
        // x stays 0; only the vertical offset saved in trackInfoScrollY is restored.
        view.scrollTo(0, activity.trackInfoScrollY);
    }
}
