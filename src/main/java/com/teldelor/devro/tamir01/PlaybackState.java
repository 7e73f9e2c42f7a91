/*
 * The four player states; Stopped is the value Playlist falls back to when given none.
 */
package com.teldelor.devro.tamir01;

/**
 * State of the player. The service broadcasts it by name, so the names are mixed case on purpose.
 */
enum PlaybackState {
    Preparing, Stopped, Playing, Paused
}
