/*
 * Removes dialog 3 on Audio82711 and then shows a toast with the unable_to_get_track_info message.
 */
package com.teldelor.devro.tamir01;

import android.widget.Toast;

final class LegacyUnableToGetInfoToast
    implements Runnable
{

    LegacyUnableToGetInfoToast(Audio82711 activity1)
    {
        activity = activity1;
    }

    @Override
    public final void run()
    {
        activity.removeDialog(3);
        Toast.makeText(activity, R.string.unable_to_get_track_info, 1).show();
    }

    final Audio82711 activity;
}
