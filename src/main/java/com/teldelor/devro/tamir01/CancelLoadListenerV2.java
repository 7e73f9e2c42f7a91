/*
 * When the attached dialog is cancelled, interrupts and drops resolveTask, clears pendingTrack and
 * removes dialog 3; with no task set, cancelling changes nothing.
 */
package com.teldelor.devro.tamir01;

import android.content.DialogInterface;

// OnCancelListener for the loading progress dialog; cancels the pending task.
final class CancelLoadListenerV2 implements DialogInterface.OnCancelListener {

    final Audio82713 activity;

    CancelLoadListenerV2(Audio82713 outer) {
        this.activity = outer;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        if (activity.resolveTask != null) {
            activity.resolveTask.cancel(true);
            activity.resolveTask = null;
            activity.pendingTrack = null;
            activity.removeDialog(3);
        }
    }
}
