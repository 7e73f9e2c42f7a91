/*
 * A mutable record of one cached URL: its download status, whether a local file exists, the file
 * path and a saved playback position.
 */
package com.teldelor.devro.tamir01;

/**
 * One cache entry. AudioCacheMap writes the fields under its own lock.
 */
public class CacheItem {

    CacheState state = CacheState.NONE;
    boolean downloaded;
    String path = "";
    /** Resume position in ms. */
    int progress;

    /** A fresh item with no status, no file and position 0. */
    static CacheItem empty() {
        return new CacheItem();
    }

    public CacheState getState() {
        return state;
    }

    public boolean isDownloaded() {
        return downloaded;
    }
}
