// Stand-in: ad networks are not rebuilt here. This base class lets the project's ad code run and
// shows nothing.
package com.teldelor.devro.tamir01;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

/** Base of every fallback ad network; the lifecycle hooks do nothing. */
public abstract class FallbackNetwork {
    FallbackController owner;
    boolean enabled;

    protected abstract boolean isEnabled();

    protected abstract boolean canShow(Activity activity, View parent);

    public abstract boolean showAd(Activity activity, ViewGroup parent, AdCallback callback);

    protected abstract int getPriority();

    void onActivityPause(Activity activity) {
    }

    void onActivityResume(Activity activity) {
    }

    void onActivityDestroy(Activity activity) {
    }
}
