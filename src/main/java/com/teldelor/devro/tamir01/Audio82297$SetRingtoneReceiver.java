/*
 * Receives the ringtone service's RINGTONE_SET and ERROR broadcasts for the activity, compares the
 * action string and changes no state.
 */
package com.teldelor.devro.tamir01;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio82297$SetRingtoneReceiver extends BroadcastReceiver {
    /**
     * Set once by the constructor. The activity registers this receiver in onStart and unregisters
     * it in onStop.
     */
    final Audio82297 activity;

    public Audio82297$SetRingtoneReceiver(Audio82297 activity) { super(); this.activity = activity; }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Neither the success nor the error broadcast changes the GUI.
        final String action = intent.getAction();
        if(!"com.teldelor.devro.tamir01.SetRingtoneService.RINGTONE_SET".equals(action)) {
            "com.teldelor.devro.tamir01.SetRingtoneService.ERROR".equals(action);
        }
    }
}
