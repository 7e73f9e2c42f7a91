/*
 * A FallbackNetwork whose overrides all decline: disabled, no container accepted, no ad shown,
 * priority 0. FallbackNetworkManager holds it in slot fallbackNetworkR and passes activity
 * lifecycle events to it when set.
 */
package com.teldelor.devro.tamir01;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

public final class NoOpFallbackNetworkE extends FallbackNetwork {

    @Override
    protected final boolean isEnabled() {
        return false;
    }

    @Override
    protected final boolean canShow(final Activity activity, final View parent) {
        return false;
    }

    @Override
    public final boolean showAd(final Activity activity, final ViewGroup parent, final AdCallback callback) {
        // Nothing to do here
        return false;
    }

    @Override
    protected final int getPriority() {
        return 0;
    }
}
