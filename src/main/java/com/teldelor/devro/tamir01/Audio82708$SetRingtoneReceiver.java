/*
 * Receives the ringtone service's RINGTONE_SET and ERROR broadcasts; onReceive reads the action
 * but shows nothing and changes no activity state.
 */
package com.teldelor.devro.tamir01;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio82708$SetRingtoneReceiver extends BroadcastReceiver
{

    final Audio82708 activity;

    public Audio82708$SetRingtoneReceiver(Audio82708 audioactivity)
    {
        super();
        activity = audioactivity;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();
        if(!"com.teldelor.devro.tamir01.SetRingtoneService.RINGTONE_SET".equals(action))
            "com.teldelor.devro.tamir01.SetRingtoneService.ERROR".equals(action);
    }
}
