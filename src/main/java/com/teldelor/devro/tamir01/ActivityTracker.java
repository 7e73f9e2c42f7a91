package com.teldelor.devro.tamir01;

import android.app.Activity;

/** Static hooks the screens call through their lifecycle, and the launch path. */
public final class ActivityTracker {
    private ActivityTracker() {
    }

    /** Called before each launch; nothing is pending between launches. */
    public static void prepare() {
    }

    public static void launch(Activity activity, LaunchRequest request) {
        request.run();
    }
}
