package com.teldelor.devro.tamir01;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection4 implements ServiceConnection {
    final Audio82708 audio;

    CacheServiceConnection4(Audio82708 activity) {
        audio = activity;
    }

    /**
     * Stores the cache service and marks it bound, then requests the named data file.
     */
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        ServiceBinder sb = (ServiceBinder) binder;
        audio.audioCacheService = ((AudioCacheService) sb.getService());
        audio.cacheServiceBound = true;
        audio.audioCacheService
                .requestAudio("Audio82708_cache.dat");
    }

    /**
     * On disconnect only the bound flag is cleared.
     */
    public final void onServiceDisconnected(ComponentName name) {
        audio.cacheServiceBound = false;
    }
}
