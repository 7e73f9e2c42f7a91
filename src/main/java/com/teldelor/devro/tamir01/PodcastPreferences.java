/*
 * Answers player settings with fixed values. getPlayerType ignores its context and always returns
 * STREAM, whatever is stored.
 */
package com.teldelor.devro.tamir01;

import android.content.Context;

/** The player settings the screens read when they start. */
public final class PodcastPreferences {
    private PodcastPreferences() {
    }

    /** STREAM is the only player type, the one the service intents carry as 0. */
    static PlayerType getPlayerType(Context context) {
        return PlayerType.STREAM;
    }
}
