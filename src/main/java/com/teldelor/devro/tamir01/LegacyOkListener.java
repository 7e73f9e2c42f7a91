/*
 * When the dialog button it is attached to is clicked, it clears showingTrackInfo on the
 * Audio82711 activity.
 */
package com.teldelor.devro.tamir01;

import android.content.DialogInterface;

final class LegacyOkListener
    implements android.content.DialogInterface.OnClickListener
{

    LegacyOkListener(Audio82711 activity1)
    {
        activity = activity1;
    }

    @Override
    public final void onClick(DialogInterface dialoginterface, int i)
    {
        activity.showingTrackInfo = false;
    }

    final Audio82711 activity;
}
