/*
 * A single-value enum: every playlist is built automatically from the screen's resources.
 */
package com.teldelor.devro.tamir01;

/**
 * Where a playlist comes from. The screens build theirs automatically from their resources.
 */
enum PlaylistSource {
    AUTOMATIC
}
