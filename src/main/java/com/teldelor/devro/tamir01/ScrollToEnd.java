package com.teldelor.devro.tamir01;

import android.widget.ScrollView;

// Restores the saved scroll position of the track info view
final class ScrollToEnd implements Runnable {

    final Audio82297 activity;
    final ScrollView view;

    ScrollToEnd(Audio82297 outer, ScrollView sv) {
        activity = outer;
        view = sv;
    }

    @Override
    public final void run() {
        // x stays 0; only the vertical offset saved in trackInfoScrollY is restored.
        view.scrollTo(0, activity.trackInfoScrollY);
    }
}
