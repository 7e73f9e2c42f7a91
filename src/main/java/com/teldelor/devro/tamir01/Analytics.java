/*
 * Keeps an empty initialize hook, so nothing is collected.
 */
package com.teldelor.devro.tamir01;

/** Usage analytics are off: the about dialog hides its analytics notice. */
public final class Analytics {
    private Analytics() {
    }

    public static void initialize() {
    }
}
