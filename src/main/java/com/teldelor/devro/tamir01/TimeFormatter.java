/*
 * Formats millisecond positions for the time labels using integer arithmetic.
 */
package com.teldelor.devro.tamir01;

/** Formats a playback time. */
public final class TimeFormatter {
    private TimeFormatter() {
    }

    /** Milliseconds as m:ss, e.g. 65000 gives "1:05" and 0 gives "0:00". */
    public static String format(int milliseconds) {
        // Partial seconds are dropped: 1999 gives "0:01", and 3600000 gives "60:00", because
        // minutes never roll over into hours.
        int seconds = milliseconds / 1000;
        int rest = seconds % 60;
        return (seconds / 60) + (rest < 10 ? ":0" : ":") + rest;
    }
}
