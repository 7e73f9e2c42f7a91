// Stand-in: ad networks are not rebuilt here. This base class lets the project's ad code run and
// shows nothing.
package com.teldelor.devro.tamir01;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

/** Base of every fallback ad network: never enabled, never shows an ad, lifecycle hooks empty. */
public abstract class FallbackNetwork {
    FallbackController owner;
    boolean enabled;

    protected boolean isEnabled() {
        return false;
    }

    protected boolean canShow(Activity activity, View parent) {
        return false;
    }

    public boolean showAd(Activity activity, ViewGroup parent, AdCallback callback) {
        return false;
    }

    protected int getPriority() {
        return 0;
    }

    void onActivityPause(Activity activity) {
    }

    void onActivityResume(Activity activity) {
    }

    void onActivityDestroy(Activity activity) {
    }
}
