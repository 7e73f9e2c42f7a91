package com.teldelor.devro.tamir01;

import android.content.DialogInterface;

/**
 * Clears metadataShowing whichever button was pressed.
 */
final class DialogClickListener2 implements DialogInterface.OnClickListener
{
    final Audio82710 audio;

    DialogClickListener2(Audio82710 audio)
    {
        this.audio = audio;
    }

    public final void onClick(DialogInterface dialog, int which)
    {
        audio.metadataShowing = false;
    }
}
