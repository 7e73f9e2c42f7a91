/*
 * Starts screens of this app either from a ready Intent or from a class name relative to the app's
 * package. Activity classes go through ActivityTracker, with prepare called before launch on both
 * paths. Any other class is instantiated, and each declared method named runIntent is invoked with
 * the calling activity.
 */
package com.teldelor.devro.tamir01;

import android.app.Activity;
import android.content.Intent;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public final class ActivityLauncher {

    public static void startActivityWithIntent(final Activity activity, final Intent intent) {
        ActivityTracker.prepare();
        ActivityTracker.launch(activity, new LaunchRequest(activity, intent));
    }

    public static void launchActivityByName(final Activity activity, final String name,
                                            final String type) {
        // Example: package pkg and name ui.Settings give the class name pkg.ui.Settings.
        final String intentName = activity.getPackageName() + "." + name;
        try {
            final Class actionClass = Class.forName(intentName);
            if (Activity.class.isAssignableFrom(actionClass)) {
                final Intent intent = new Intent(activity, actionClass);
                // With CLEAR_TOP, if that activity already runs in the task, the activities above
                // it are closed instead of a new copy being stacked.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                ActivityTracker.prepare();
                ActivityTracker.launch(activity, new LaunchRequest(activity, intent));
            } else {
                // This needs an accessible no-argument constructor, or the instantiation or access
                // exception ends in the silent catches below.
                final Object launchableObject = actionClass.newInstance();
                final Method[] methods = actionClass.getDeclaredMethods();
                for (final Method declaredMethod : methods) {
                    if (declaredMethod.getName().equals("runIntent")) {
                        try {
                            declaredMethod.invoke(launchableObject, activity);
                        } catch (final InvocationTargetException exception) {
                            // Errors thrown by the invoked method are ignored.
                        }
                    }
                }
            }
        } catch (final ClassNotFoundException exception) {
        } catch (final InstantiationException exception) {
        } catch (final IllegalAccessException exception) {
        }
    }
}
