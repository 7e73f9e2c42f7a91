package com.teldelor.devro.tamir01;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receiver for cache service broadcasts; it holds the activity it would update.
 */
public class Audio82297$AudioCacheServiceReceiver extends BroadcastReceiver {
    Audio82297 activity;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Cache service broadcasts need no handling here.
    }
}
