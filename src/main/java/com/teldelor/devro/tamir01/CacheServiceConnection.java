package com.teldelor.devro.tamir01;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection implements ServiceConnection {

    final Audio82297 owner;

    CacheServiceConnection(final Audio82297 activity) {
        owner = activity;
    }

    public final void onServiceConnected(final ComponentName name, final IBinder service) {
        // After binding to the service get the service object.
        owner.cacheService = (AudioCacheService) ((ServiceBinder) service).getService();
        // Show that the service is bound.
        owner.boundForCaching = true;
        // Called right after binding, once cacheService is assigned.
        owner.cacheService.requestAudio("Audio82297_cache.dat");
    }

    public final void onServiceDisconnected(final ComponentName name) {
        // Only the flag and currentLoader are reset; cacheService keeps its last value.
        owner.boundForCaching = false;
        owner.currentLoader = null;
    }
}
