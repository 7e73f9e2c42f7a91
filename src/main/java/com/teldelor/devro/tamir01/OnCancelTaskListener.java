package com.teldelor.devro.tamir01;

import android.content.DialogInterface;

/**
 * Cancelling the loading dialog cancels the track info task with interruption, then resets state
 * and removes dialog 3. If there is no task, nothing else is reset.
 */
final class OnCancelTaskListener implements DialogInterface.OnCancelListener
{
	final Audio82709 activity;

	OnCancelTaskListener(final Audio82709 activity)
	{
		this.activity = activity;
	}
	
	@Override
	public final void onCancel(final DialogInterface dialog)
	{
		// if task exists
		if (OnCancelTaskListener.this.activity.trackInfoTask != null)
		{
			// cancel task
			OnCancelTaskListener.this.activity.trackInfoTask.cancel(true);

			// reset task status
			Audio82709.resetTaskState(OnCancelTaskListener.this.activity);
			
			// reset track info because dialog cancelled externally
			Audio82709.resetTrackInfo(OnCancelTaskListener.this.activity);

			// remove track info dialog
			OnCancelTaskListener.this.activity.removeDialog(3);
		}
	}
}
