package com.teldelor.devro.tamir01;

import android.content.DialogInterface;

/**
 * On cancel, stops the metadata task, allowing interruption, and removes dialog 3.
 */
final class TaskCancelListener implements DialogInterface.OnCancelListener
{
    final Audio82710 audio;

    TaskCancelListener(Audio82710 audio)
    {
        this.audio = audio;
    }

    public final void onCancel(DialogInterface dialog)
    {
        // With no task, nothing runs here, so dialog 3 is not removed.
        if(audio.metadataTask != null)
        {
            audio.metadataTask.cancel(true);
            Audio82710.access$5100(audio);
            Audio82710.access$4400(audio);
            audio.removeDialog(3);
        }
    }
}
