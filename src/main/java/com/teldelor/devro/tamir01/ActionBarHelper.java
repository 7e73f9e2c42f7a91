/*
 * Gives every screen the same action bar set-up and options handling. setupActionBar lets one flag
 * drive both the up arrow and the home button. handleMenuItem sends the home item through
 * getUpTarget, which either opens the launcher by name or closes the screen. The theme and name
 * helpers return fixed values, style 0 and the app_name string, whatever theme is passed.
 */
package com.teldelor.devro.tamir01;

import android.app.Activity;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;

/** Action bar set-up and the options items every screen shares: up and about. */
public final class ActionBarHelper {
    private ActionBarHelper() {
    }

    /** The screens keep one theme; 0 is never the unresolved -1. */
    public static int getThemeStyle(Activity activity) {
        return 0;
    }

    /**
     * root is not read; homeAsUp alone decides both settings.
     */
    public static void setupActionBar(ActionBar actionBar, boolean root, boolean homeAsUp) {
        actionBar.setDisplayHomeAsUpEnabled(homeAsUp);
        actionBar.setHomeButtonEnabled(homeAsUp);
    }

    public static void applyTheme(Activity activity, ActionBar actionBar, int theme) {
    }

    /** Called without a null check, so a null bar is allowed. */
    public static void updateActionBar(ActionBar actionBar, int theme) {
    }

    public static String getAppName(Activity activity, int theme) {
        return activity.getString(R.string.app_name);
    }

    /** The launcher's simple name, or null for the launcher itself. */
    public static String getUpTarget(Activity activity) {
        return activity instanceof Main ? null : "Main";
    }

    /** Up opens the launcher, about shows dialog 0; any other item is left to the caller. */
    public static boolean handleMenuItem(Activity activity, MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                String target = getUpTarget(activity);
                if (target != null) {
                    ActivityLauncher.launchActivityByName(activity, target, "up");
                } else {
                    // The launcher has no up target, so up simply finishes it.
                    activity.finish();
                }
                return true;
            case R.id.about:
                activity.showDialog(0);
                return true;
            default:
                // false lets the caller's own item handling run.
                return false;
        }
    }
}
