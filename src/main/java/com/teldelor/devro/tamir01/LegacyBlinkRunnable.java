package com.teldelor.devro.tamir01;

import android.view.View;

final class LegacyBlinkRunnable
    implements Runnable
{

    LegacyBlinkRunnable(Audio82712 activity)
    {
        this.activity = activity;
    }

    // Toggles the visibility of the current-time view so that it blinks
    @Override
    public final void run()
    {
        if(activity.timeCurrentView != null)
        {
            // Hiding uses INVISIBLE, so the view keeps its space. Each run does one show or one
            // hide.
            if(activity.timeVisible)
                activity.timeCurrentView.setVisibility(View.VISIBLE);
            else
                activity.timeCurrentView.setVisibility(View.INVISIBLE);
            activity.timeVisible = !activity.timeVisible;
        }
    }

    final Audio82712 activity;
}
