/*
 * A broadcast receiver that holds a reference to the audio activity; its onReceive takes no action
 * on any intent it gets.
 */
package com.teldelor.devro.tamir01;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio82619$AudioCacheServiceReceiver extends BroadcastReceiver {
	Audio82619 activity;
	

	@Override
	public void onReceive(Context theContext, final Intent theIntent) {
	}
}
