package com.teldelor.devro.tamir01;

import android.content.DialogInterface;

/**
 * Same reset on any button press; which button is ignored.
 */
final class OnClickResetListener implements DialogInterface.OnClickListener
{
	final Audio82704 activity;
	
	OnClickResetListener(final Audio82704 activity)
	{
		this.activity = activity;
	}
	
	@Override
	public final void onClick(final DialogInterface dialog, final int which)
	{
		// reset track info dialog flag when dialog button clicked
		OnClickResetListener.this.activity.showingTrackInfo = false;
	}
}
