package com.teldelor.devro.tamir01;

import android.content.DialogInterface;

/**
 * Clears showingTrackInfo when the info dialog is cancelled, so the flag matches what is on
 * screen.
 */
final class OnCancelResetListener implements DialogInterface.OnCancelListener
{
	final Audio82704 activity;
	
	OnCancelResetListener(final Audio82704 activity)
	{
		this.activity = activity;
	}
	
	@Override
	public final void onCancel(final DialogInterface dialog)
	{
		// reset track info dialog flag if dialog cancelled externally
		OnCancelResetListener.this.activity.showingTrackInfo = false;
	}
}
