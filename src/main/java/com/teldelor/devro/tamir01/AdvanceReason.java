/*
 * Tells a user-requested track change apart from one caused by a track ending.
 */
package com.teldelor.devro.tamir01;

/**
 * Why the playlist moves to the next track: the user asked (MANUAL), or the track ended
 * (AUTOMATIC). Only an automatic advance repeats a track under RepeatMode.ONE_TRACK.
 */
enum AdvanceReason {
    MANUAL, AUTOMATIC
}
