/*
 * Lifecycle values shared by cache entries, listeners and status broadcasts.
 */
package com.teldelor.devro.tamir01;

/**
 * Status of a cache entry: NONE for no entry, the download steps, and the playback marks that the
 * cache tasks keep for the current item.
 */
public enum CacheState {
    NONE, READY, QUEUED, DOWNLOADING, DOWNLOADED, CANCELLED, ERROR, PLAYING, STREAMING, PAUSED, STOPPED
}
