/*
 * Holds an activity and an intent so the launch can be queued and run later; run starts the intent
 * from the held activity.
 */
package com.teldelor.devro.tamir01;

import android.app.Activity;
import android.content.Intent;

/** A request to start an intent from an activity, run by ActivityTracker.launch. */
final class LaunchRequest implements Runnable {
    private final Activity activity;
    private final Intent intent;

    LaunchRequest(Activity activity, Intent intent) {
        this.activity = activity;
        this.intent = intent;
    }

    @Override
    public void run() {
        activity.startActivity(intent);
    }
}
