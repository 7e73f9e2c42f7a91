package com.teldelor.devro.tamir01;

import android.widget.ScrollView;

final class ScrollRunnable
    implements Runnable
{
    ScrollRunnable(Audio82712 activity, ScrollView scrollView) {
        this.activity = activity;
        this.scrollView = scrollView;
    }

    @Override
    public final void run() {
        // trackInfoScrollY is read at run time, so the latest offset is used.
        scrollView.scrollTo(0, activity.trackInfoScrollY);
    }

    final Audio82712 activity;
    final ScrollView scrollView;
}
