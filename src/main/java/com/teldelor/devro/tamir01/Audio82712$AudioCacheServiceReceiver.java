/*
 * Broadcast receiver tied to the audio activity that takes no action on any broadcast it receives,
 * so nothing in the activity changes when one arrives.
 */
package com.teldelor.devro.tamir01;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio82712$AudioCacheServiceReceiver extends BroadcastReceiver 
{   
    Audio82712 activity;
    
    @Override
    public void onReceive(final Context context, final Intent intent) 
    {
        // Cache service broadcasts need no handling here
    }
}
