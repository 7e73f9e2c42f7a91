/*
 * Three repeat settings; the screens cycle them OFF, ONE_TRACK, ALL_TRACKS, then back to OFF.
 */
package com.teldelor.devro.tamir01;

/**
 * Repeat mode of a playlist. Stored by name in the activities' preferences.
 */
enum RepeatMode {
    OFF, ONE_TRACK, ALL_TRACKS
}
