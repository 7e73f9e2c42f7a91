/*
 * Listens for the outcome broadcasts of SetRingtoneService on behalf of Audio82704; both the
 * RINGTONE_SET and ERROR actions are matched, but neither branch changes anything.
 */
package com.teldelor.devro.tamir01;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio82704$SetRingtoneReceiver extends BroadcastReceiver {

    final Audio82704 activity;

    public Audio82704$SetRingtoneReceiver(Audio82704 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        if ("com.teldelor.devro.tamir01.SetRingtoneService.RINGTONE_SET".equals(action)) {

        } else if ("com.teldelor.devro.tamir01.SetRingtoneService.ERROR".equals(action)) {

        }
    }
}
