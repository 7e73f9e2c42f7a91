package com.teldelor.devro.tamir01;

import android.content.DialogInterface;

/**
 * Clears showingTrackInfo when the dialog is cancelled, e.g. by the back key.
 */
final class DialogCancelListener3 implements DialogInterface.OnCancelListener
{
    final Audio82711 audio;

    DialogCancelListener3(Audio82711 audio)
    {
        this.audio = audio;
    }

    public final void onCancel(DialogInterface dialog)
    {
        audio.showingTrackInfo = false;
    }
}
