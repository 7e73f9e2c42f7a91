/*
 * Receives audio cache broadcasts; onReceive takes no action, so receiving one changes no activity
 * state.
 */
package com.teldelor.devro.tamir01;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio82708$AudioCacheServiceReceiver extends BroadcastReceiver
{

    Audio82708 activity;

    @Override
    public void onReceive(Context context, Intent intent)
    {
        // Cache broadcasts need no handling here.
    }
 
}
