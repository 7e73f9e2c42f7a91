/*
 * Receives the RINGTONE_SET and ERROR broadcasts that Audio82711 registers it for while started.
 * onReceive tells the two actions apart but takes no action for either.
 */
package com.teldelor.devro.tamir01;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class SetRingtoneReceiver extends BroadcastReceiver {

    final Audio82711 activity;

    /**
     * The activity reference is kept for the lifetime of the receiver.
     */
    public SetRingtoneReceiver(final Audio82711 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        String action = intent.getAction();
        if ("com.teldelor.devro.tamir01.SetRingtoneService.RINGTONE_SET".equals(action)) {
        } else if ("com.teldelor.devro.tamir01.SetRingtoneService.ERROR".equals(action)) {
        }

    }

}
