package com.teldelor.devro.tamir01;

import android.content.DialogInterface;

// OnCancelListener for the progress dialog; cancels the pending task
final class ProgressCancelListener implements DialogInterface.OnCancelListener {

    final Audio82297 activity;

    ProgressCancelListener(Audio82297 activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        // With no pending task, cancelling leaves the pending track, track info and dialog 3 alone.
        if (activity.pendingTask != null) {
            activity.pendingTask.cancel(true);
            activity.pendingTask = null;
            activity.pendingTrack = null;
            activity.removeDialog(Audio82297.DIALOG_GETTING_TRACK_INFO);
        }
    }
}
