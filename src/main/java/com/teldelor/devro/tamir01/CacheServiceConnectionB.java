/*
 * Binds Audio82708 to the cache service: on connect it stores the service, marks it bound and has
 * it load that activity's cache index, and on disconnect only the flag drops.
 */
package com.teldelor.devro.tamir01;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnectionB implements ServiceConnection {
    final Audio82708 audio;

    CacheServiceConnectionB(Audio82708 audio82708) {
        this.audio = audio82708;
    }

    public final void onServiceConnected(ComponentName componentname, IBinder ibinder) {
        // The binder must be a ServiceBinder whose service is an AudioCacheService, otherwise the
        // casts throw ClassCastException.
        audio.audioCacheService = (AudioCacheService) ((ServiceBinder) ibinder).getService();
        audio.cacheServiceBound = true;
        // Loads this activity's own cache index file.
        audio.audioCacheService.requestAudio("Audio82708_cache.dat");
    }

    public final void onServiceDisconnected(ComponentName componentname) {
        // Only the bound flag is cleared.
        audio.cacheServiceBound = false;
    }
}
