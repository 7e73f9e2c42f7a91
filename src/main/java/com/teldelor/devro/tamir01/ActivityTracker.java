/*
 * Gives the screens one place to report lifecycle events. Only resume, pause and destroy do
 * anything, each passing the activity on to FallbackNetworkManager, and the other hooks are empty.
 * launch runs the request at once on the caller's thread, so prepare has no state to hand over.
 */
package com.teldelor.devro.tamir01;

import android.app.Activity;
import android.widget.LinearLayout;

/** Static hooks the screens call through their lifecycle, and the launch path. */
public final class ActivityTracker {
    private ActivityTracker() {
    }

    /** Called before each launch; nothing is pending between launches. */
    public static void prepare() {
    }

    public static void launch(Activity activity, LaunchRequest request) {
        // The activity argument is not read here.
        request.run();
    }

    /** The content layout may be null; no ad view is added to it. */
    public static void onCreate(Activity activity, LinearLayout contentLayout) {
    }

    public static void onStart(Activity activity) {
    }

    public static void onRestart() {
    }

    public static void onResume(Activity activity) {
        FallbackNetworkManager.dispatchActivityResume(activity);
    }

    public static void onPause(Activity activity) {
        FallbackNetworkManager.dispatchActivityPause(activity);
    }

    public static void onStop(Activity activity) {
    }

    public static void onDestroy(Activity activity) {
        FallbackNetworkManager.dispatchActivityDestroy(activity);
    }

    /** Consumes nothing: the screen's own back handling follows. */
    public static void onBackPressed(Activity activity) {
    }
}
