/*
 * Callback for cache status changes, keyed by the entry's URL.
 */
package com.teldelor.devro.tamir01;

/**
 * Told when a cache entry's status changes.
 */
public interface CacheListener {
    void onStatusChanged(String url, CacheState state);
}
