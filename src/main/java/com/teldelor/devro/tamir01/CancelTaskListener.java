/*
 * When its dialog is cancelled, it cancels any running track-info task, clears the task and the
 * pending track, and removes dialog 3. If no task is set, nothing happens.
 */
package com.teldelor.devro.tamir01;

import android.content.DialogInterface;

final class CancelTaskListener implements android.content.DialogInterface.OnCancelListener {
    CancelTaskListener(Audio82712 activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialoginterface) {
        if(activity.trackInfoTask != null) {
            // Passing true lets the task's thread be interrupted if it is running.
            activity.trackInfoTask.cancel(true);
            activity.trackInfoTask = null;
            activity.pendingTrack = null;
            activity.removeDialog(3);
        }
    }

    final Audio82712 activity;
}
