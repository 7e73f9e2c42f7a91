/*
 * Reads the service from the receiver once, at construction, and then behaves exactly like
 * CacheMapListener.
 */
package com.teldelor.devro.tamir01;

/**
 * The listener of a map that AudioCacheLoaderReceiver put in place; it reaches the service through
 * the receiver and does what CacheMapListener does.
 */
public class CacheLoadedListener extends CacheMapListener {

    public CacheLoadedListener(AudioCacheLoaderReceiver receiver) {
        super(receiver.service);
    }
}
