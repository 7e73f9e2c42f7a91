/*
 * Relays each status change twice: as a service broadcast, then to the listener the service holds
 * at that moment.
 */
package com.teldelor.devro.tamir01;

/**
 * Turns the map's status changes into STATUS_CHANGE broadcasts, and hands them on to the listener
 * set on the service.
 */
public class CacheMapListener implements CacheListener {

    final AudioCacheService service;

    public CacheMapListener(AudioCacheService service) {
        this.service = service;
    }

    @Override
    public void onStatusChanged(String url, CacheState state) {
        service.broadcastStatusChange(url, state);
        // Read once into a local, so a listener cleared meanwhile is not called after the null
        // check.
        final CacheListener listener = service.listener;
        if (listener != null) {
            listener.onStatusChanged(url, state);
        }
    }
}
