package com.teldelor.devro.tamir01;

import android.content.DialogInterface;

// OnCancelListener for the loading progress dialog; cancels the pending task.
final class CancelLoadListenerV2 implements DialogInterface.OnCancelListener {

    final PlaylistActivityV2 activity;

    CancelLoadListenerV2(PlaylistActivityV2 outer) {
        this.activity = outer;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        // With no pending task, cancelling leaves the panel, track info and dialog 3 untouched.
        if (activity.pendingTask != null) {
            activity.pendingTask.cancel(true);
            PlaylistActivityV2.updateTrackInfoPanel(activity);
            PlaylistActivityV2.clearTrackInfo(activity);
            activity.removeDialog(3);
        }
    }
}
