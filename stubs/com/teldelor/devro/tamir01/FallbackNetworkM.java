// Stand-in: ad networks are not rebuilt here. This adapter is never enabled and shows nothing.
package com.teldelor.devro.tamir01;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

/** Fallback ad network slot M: never enabled, never shows an ad. */
public final class FallbackNetworkM extends FallbackNetwork {

    @Override
    protected boolean isEnabled() {
        return false;
    }

    @Override
    protected boolean canShow(Activity activity, View parent) {
        return false;
    }

    @Override
    public boolean showAd(Activity activity, ViewGroup parent, AdCallback callback) {
        return false;
    }

    @Override
    protected int getPriority() {
        return 0;
    }
}
