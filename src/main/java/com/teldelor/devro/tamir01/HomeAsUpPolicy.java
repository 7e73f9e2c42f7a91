package com.teldelor.devro.tamir01;

import android.app.Activity;

public final class HomeAsUpPolicy {
    private boolean resolved;
    private boolean shouldUseHomeAsUp;

    /**
     * The result is computed on the first call and cached, so later calls ignore both arguments,
     * even a different activity.
     */
    public final boolean resolveHomeAsUp(Activity activity, String navigationStyle) {
        if (!resolved) {
            // False only when navigationStyle is exactly "none" and the activity has no up target.
            shouldUseHomeAsUp = !"none".equals(navigationStyle) || ActionBarHelper.getUpTarget(activity) != null;
            resolved = true;
        }
        return shouldUseHomeAsUp;
    }
}
