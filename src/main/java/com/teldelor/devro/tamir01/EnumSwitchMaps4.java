/*
 * Holds lookup tables that translate enum ordinals into fixed case numbers starting at 1, one
 * table for each of four enums. A switch can then branch on these stable numbers instead of on
 * ordinals, which change if constants are reordered. Each table is sized to its enum's current
 * number of constants. Slots for constants not listed stay 0.
 */
package com.teldelor.devro.tamir01;

final class EnumSwitchMaps4
{
    /**
     * This table is created in its declaration, while the other three are created inside the
     * static block before being filled.
     */
    static final int[] $SwitchMap$com$teldelor$devro$tamir01$PlaylistMode = new int[PlaylistMode.values().length];
    static final int[] $SwitchMap$com$teldelor$devro$tamir01$PlaylistStatus;
    static final int[] $SwitchMap$com$teldelor$devro$tamir01$PlaybackState;
    static final int[] $SwitchMap$com$teldelor$devro$tamir01$RepeatMode;

    /**
     * Each assignment has its own try block. If a named constant does not exist in the enum at run
     * time, NoSuchFieldError is swallowed, only that slot stays 0, and class loading still
     * succeeds.
     */
    static
    {
        try
        {
            // For example, if SHUFFLE has ordinal 0 and SEQUENTIAL has ordinal 1, this table
            // becomes [2, 1].
            $SwitchMap$com$teldelor$devro$tamir01$PlaylistMode[PlaylistMode.SEQUENTIAL.ordinal()] = 1;
        }
        catch(NoSuchFieldError e) { }
        try
        {
            $SwitchMap$com$teldelor$devro$tamir01$PlaylistMode[PlaylistMode.SHUFFLE.ordinal()] = 2;
        }
        catch(NoSuchFieldError e) { }
        $SwitchMap$com$teldelor$devro$tamir01$PlaylistStatus = new int[PlaylistStatus.values().length];
        try
        {
            $SwitchMap$com$teldelor$devro$tamir01$PlaylistStatus[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
        }
        catch(NoSuchFieldError e) { }
        try
        {
            $SwitchMap$com$teldelor$devro$tamir01$PlaylistStatus[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
        }
        catch(NoSuchFieldError e) { }
        try
        {
            $SwitchMap$com$teldelor$devro$tamir01$PlaylistStatus[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
        }
        catch(NoSuchFieldError e) { }
        $SwitchMap$com$teldelor$devro$tamir01$PlaybackState = new int[PlaybackState.values().length];
        try
        {
            $SwitchMap$com$teldelor$devro$tamir01$PlaybackState[PlaybackState.Preparing.ordinal()] = 1;
        }
        catch(NoSuchFieldError e) { }
        try
        {
            $SwitchMap$com$teldelor$devro$tamir01$PlaybackState[PlaybackState.Stopped.ordinal()] = 2;
        }
        catch(NoSuchFieldError e) { }
        try
        {
            $SwitchMap$com$teldelor$devro$tamir01$PlaybackState[PlaybackState.Playing.ordinal()] = 3;
        }
        catch(NoSuchFieldError e) { }
        try
        {
            $SwitchMap$com$teldelor$devro$tamir01$PlaybackState[PlaybackState.Paused.ordinal()] = 4;
        }
        catch(NoSuchFieldError e) { }
        // RepeatMode maps OFF to 1, ONE_TRACK to 2 and ALL_TRACKS to 3, following the same pattern
        // as the tables above.
        $SwitchMap$com$teldelor$devro$tamir01$RepeatMode = new int[RepeatMode.values().length];
        try
        {
            $SwitchMap$com$teldelor$devro$tamir01$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
        }
        catch(NoSuchFieldError e) { }
        try
        {
            $SwitchMap$com$teldelor$devro$tamir01$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
        }
        catch(NoSuchFieldError e) { }
        try
        {
            $SwitchMap$com$teldelor$devro$tamir01$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        }
        catch(NoSuchFieldError e) { }
    }
}
