package com.teldelor.devro.tamir01;

import android.widget.ScrollView;

final class LegacyScrollRunnable
    implements Runnable
{

    LegacyScrollRunnable(Audio82711 activity1, ScrollView scrollview)
    {
        activity = activity1;
        scrollView = scrollview;
    }

    @Override
    public final void run()
    {
        // trackInfoScrollY is read when the runnable runs, not when it is built, so the latest offset is
        // used.
        scrollView.scrollTo(0, activity.trackInfoScrollY);
    }

    final Audio82711 activity;
    final ScrollView scrollView;
}
