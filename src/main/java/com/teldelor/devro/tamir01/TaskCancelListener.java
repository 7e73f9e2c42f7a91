/*
 * Dialog cancel listener attached to the Audio82711 activity, which owns the track-info task.
 */
package com.teldelor.devro.tamir01;

import android.content.DialogInterface;

/**
 * On cancel, stops the track-info task, allowing interruption, and removes dialog 3.
 */
final class TaskCancelListener implements DialogInterface.OnCancelListener
{
    final Audio82711 audio;

    TaskCancelListener(Audio82711 audio)
    {
        this.audio = audio;
    }

    public final void onCancel(DialogInterface dialog)
    {
        // A second cancel, or a cancel after the task finished, finds null here and does nothing.
        if(audio.trackInfoTask != null)
        {
            audio.trackInfoTask.cancel(true);
            audio.trackInfoTask = null;
            // Clearing both fields lets a later request start a new lookup.
            audio.trackInfoItem = null;
            audio.removeDialog(3);
        }
    }
}
