/*
 * Broadcast receiver holding an Audio82711 field; its onReceive leaves every intent it gets
 * unhandled.
 */
package com.teldelor.devro.tamir01;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AudioCacheServiceReceiver extends BroadcastReceiver {

    Audio82711 activity;

    @Override
    public void onReceive(Context context, Intent intent) {
    }

}
