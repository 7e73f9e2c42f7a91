package com.teldelor.devro.tamir01;

import android.app.Activity;

public final class HomeAsUpPolicy {
    private boolean resolved;
    private boolean shouldUseHomeAsUp;

    /**
     * The result is computed on the first call and cached, so later calls ignore both arguments,
     * even a different activity.
     */
    public final boolean resolveHomeAsUp(Activity activity, String cvt) {
        if (!resolved) {
            String msg = "shouldUseHomeAsUp called from " + activity;
            // False only when cvt is exactly "none" and the activity has no up target.
            boolean homeAsUp = !"none".equals(cvt) || ActionBarHelper.getUpTarget(activity) != null;
            shouldUseHomeAsUp = homeAsUp;
            resolved = true;
        }
        return shouldUseHomeAsUp;
    }
}
