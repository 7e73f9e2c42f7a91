package com.teldelor.devro.tamir01;

import android.content.Context;

/** The player settings the screens read when they start. */
final class PodcastPreferences {
    private PodcastPreferences() {
    }

    /** The type of player; STREAM is the only one there is. */
    static PlayerType getPlayerType(Context context) {
        return PlayerType.STREAM;
    }
}
