/*
 * Listens for the ringtone service's RINGTONE_SET and ERROR broadcasts; the audio activity
 * registers it in onStart and unregisters it in onStop. Neither branch consults the held activity.
 */
package com.teldelor.devro.tamir01;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio82619$SetRingtoneReceiver extends BroadcastReceiver {
	final Audio82619 activity;
	
	
	public Audio82619$SetRingtoneReceiver(final Audio82619 theActivity) {
		activity = theActivity;
	}


	// No feedback is shown for these broadcasts.
	@Override
	public void onReceive(Context theContext, final Intent theIntent) {
		// The action is compared against both names, but both branches are empty.
		final String action = theIntent.getAction();
		
		if ("com.teldelor.devro.tamir01.SetRingtoneService.RINGTONE_SET".equals(action)) {
		}
		else if ("com.teldelor.devro.tamir01.SetRingtoneService.ERROR".equals(action)) {
		}
	}
}
