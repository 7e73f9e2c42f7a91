/*
 * Holds the Audio82711 activity whose flag it resets. The dialog and the button index passed to
 * onClick are not read.
 */
package com.teldelor.devro.tamir01;

import android.content.DialogInterface;

/**
 * Clears showingTrackInfo whichever button was pressed.
 */
final class DialogClickListener2 implements DialogInterface.OnClickListener
{
    final Audio82711 audio;

    DialogClickListener2(Audio82711 audio)
    {
        this.audio = audio;
    }

    public final void onClick(DialogInterface dialog, int which)
    {
        audio.showingTrackInfo = false;
    }
}
