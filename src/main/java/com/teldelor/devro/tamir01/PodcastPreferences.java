package com.teldelor.devro.tamir01;

import android.content.Context;

/** The player settings. */
public final class PodcastPreferences {
    private PodcastPreferences() {
    }

    /** No setting chooses another player: the type is always STREAM. */
    public static PlayerType getPlayerType(Context context) {
        return PlayerType.STREAM;
    }
}
