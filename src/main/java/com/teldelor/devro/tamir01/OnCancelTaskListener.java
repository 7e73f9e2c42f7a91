package com.teldelor.devro.tamir01;

import android.content.DialogInterface;

/**
 * Cancelling the loading dialog cancels the track info task with interruption, then resets state
 * and removes dialog 3. If there is no task, nothing else is reset.
 */
final class OnCancelTaskListener implements DialogInterface.OnCancelListener
{
	final Audio82704 activity;

	OnCancelTaskListener(final Audio82704 activity)
	{
		this.activity = activity;
	}
	
	@Override
	public final void onCancel(final DialogInterface dialog)
	{
		// if task exists
		if (OnCancelTaskListener.this.activity.infoTask != null)
		{
			// cancel task
			OnCancelTaskListener.this.activity.infoTask.cancel(true);

			// reset task status
			OnCancelTaskListener.this.activity.infoTask = null;
			
			// reset track info because dialog cancelled externally
			OnCancelTaskListener.this.activity.gettingTrackInfo = null;

			// remove track info dialog
			OnCancelTaskListener.this.activity.removeDialog(3);
		}
	}
}
