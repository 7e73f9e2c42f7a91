package com.teldelor.devro.tamir01;

import android.content.DialogInterface;

/**
 * Clears metadataShowing when the dialog is cancelled, e.g. by the back key.
 */
final class DialogCancelListener3 implements DialogInterface.OnCancelListener
{
    final Audio82710 audio;

    DialogCancelListener3(Audio82710 audio)
    {
        this.audio = audio;
    }

    public final void onCancel(DialogInterface dialog)
    {
        audio.metadataShowing = false;
    }
}
