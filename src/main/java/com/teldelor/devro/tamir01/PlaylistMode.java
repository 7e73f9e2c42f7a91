/*
 * Two play orders for a playlist, written to and read from preferences by their enum names.
 */
package com.teldelor.devro.tamir01;

/**
 * Play order of a playlist. Stored by name in the activities' preferences.
 */
enum PlaylistMode {
    SEQUENTIAL, SHUFFLE
}
