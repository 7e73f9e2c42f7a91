/*
 * Clears showingTrackInfo on the Audio82711 activity when its dialog is cancelled, so that screen
 * treats the track-info dialog as closed.
 */
package com.teldelor.devro.tamir01;

import android.content.DialogInterface;

final class LegacyCancelListener
    implements android.content.DialogInterface.OnCancelListener
{

    LegacyCancelListener(Audio82711 activity1)
    {
        activity = activity1;
    }

    @Override
    public final void onCancel(DialogInterface dialoginterface)
    {
        activity.showingTrackInfo = false;
    }

    final Audio82711 activity;
}
