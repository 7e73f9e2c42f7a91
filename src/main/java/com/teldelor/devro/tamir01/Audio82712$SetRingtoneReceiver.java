/*
 * Receives result broadcasts from SetRingtoneService while Audio82712 is started, and takes no
 * action for either RINGTONE_SET or ERROR.
 */
package com.teldelor.devro.tamir01;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio82712$SetRingtoneReceiver extends BroadcastReceiver 
{   
	final Audio82712 activity;
	    
	public Audio82712$SetRingtoneReceiver(final Audio82712 audioActivity) 
	{
		super();
		activity = audioActivity;
	}
	    
	@Override
	public void onReceive(final Context context, final Intent intent) 
	{
		// Both actions the activity registers for end up here, and neither branch changes any
		// state.
		final String action = intent.getAction();
		
		// Neither result needs handling here
		if ("com.teldelor.devro.tamir01.SetRingtoneService.RINGTONE_SET".equals(action)) 
		{
		}
		else if ("com.teldelor.devro.tamir01.SetRingtoneService.ERROR".equals(action)) 
		{
		}
    }
}
