/*
 * Handles dialog cancellation for Audio82711. It cancels any running track-info task with
 * interruption, clears the task and trackInfoItem, and removes dialog 3. With no task set, it does
 * nothing.
 */
package com.teldelor.devro.tamir01;

import android.content.DialogInterface;

final class LegacyCancelTaskListener
    implements android.content.DialogInterface.OnCancelListener
{

    LegacyCancelTaskListener(Audio82711 activity1)
    {
        activity = activity1;
    }

    @Override
    public final void onCancel(DialogInterface dialoginterface)
    {
        if(activity.trackInfoTask != null)
        {
            activity.trackInfoTask.cancel(true);
            activity.trackInfoTask = null;
            activity.trackInfoItem = null;
            activity.removeDialog(3);
        }
    }

    final Audio82711 activity;
}
