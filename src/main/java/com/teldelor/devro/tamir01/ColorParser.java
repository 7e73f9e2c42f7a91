/*
 * A static wrapper around Color.parseColor, which accepts "#RRGGBB", "#AARRGGBB" and named colours
 * and returns a packed ARGB int.
 */
package com.teldelor.devro.tamir01;

import android.graphics.Color;

/** Parses colour strings such as "#bebebe". */
public final class ColorParser {
    private ColorParser() {
    }

    /** Throws IllegalArgumentException for a string that is not a colour. */
    public static int parseColor(String color) {
        return Color.parseColor(color);
    }
}
