package com.teldelor.devro.tamir01;

final class LegacyBlinkRunnable
    implements Runnable
{

    LegacyBlinkRunnable(Audio82712 activity1)
    {
        activity = activity1;
    }

    // Toggles the visibility of the current-time view so that it blinks
    @Override
    public final void run()
    {
        if(activity.timeCurrentView != null)
        {
            // Value 4 is INVISIBLE, so the view keeps its space. Each run does one show or one
            // hide.
            if(activity.prefetchEnabled)
                activity.timeCurrentView.setVisibility(0);
            else
                activity.timeCurrentView.setVisibility(4);
            activity.prefetchEnabled = !activity.prefetchEnabled;
        }
    }

    final Audio82712 activity;
}
