/*
 * A broadcast receiver linked to the Audio82704 activity through a package-visible field; its
 * onReceive leaves every intent it gets unhandled.
 */
package com.teldelor.devro.tamir01;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio82704$AudioCacheServiceReceiver extends BroadcastReceiver {

    Audio82704 activity;

    @Override
    public void onReceive(Context context, Intent intent) {
        // cache broadcasts need no handling here
    }
}
