/*
 * When the dialog is cancelled while an info task is running, cancels that task, clears the task
 * and pending track, and removes the getting-track-info dialog; with no task, it does nothing.
 */
package com.teldelor.devro.tamir01;

import android.content.DialogInterface;

final class CancelTrackInfoHandler implements DialogInterface.OnCancelListener {

	final Audio82619 activity;
	
	CancelTrackInfoHandler(final Audio82619 activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onCancel(final DialogInterface dialog) {
		if (activity.currentTask != null) {
			activity.currentTask.cancel(true);
			Audio82619.clearCurrentTask(activity);
			Audio82619.clearPendingTrack(activity);
			activity.removeDialog(Audio82619.DIALOG_GETTING_TRACK_INFO);
        }
	}
	
}
