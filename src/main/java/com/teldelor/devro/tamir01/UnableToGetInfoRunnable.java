package com.teldelor.devro.tamir01;

import android.widget.Toast;

/**
 * Closes the loading dialog 3 and shows an error toast. Track info fields and task state are left
 * unchanged.
 */
final class UnableToGetInfoRunnable implements Runnable
{
	final Audio82704 activity;
	
	UnableToGetInfoRunnable(final Audio82704 activity)
	{
		this.activity = activity;
	}
	
	// runs in UI thread
	@Override
	public final void run()
	{
		// remove track info dialog
		this.activity.removeDialog(3);
		
		// display unable to get track info error in toast
		Toast.makeText(this.activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
