/*
 * init has an empty body, so it leaves the activity unchanged whenever it is called.
 */
package com.teldelor.devro.tamir01;

import android.app.Activity;

/** Per-screen window set-up, called once the layout and action bar exist; none is needed. */
public final class ScreenHelper {
    private ScreenHelper() {
    }

    public static void init(Activity activity) {
    }
}
