/*
 * Binds to the cache service, records it and its bound flag on the activity, and asks it to load
 * the cache file named "Audio82711_cache.dat".
 */
package com.teldelor.devro.tamir01;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AltCacheServiceConnection implements ServiceConnection
{
    final Audio82711 audio;

    AltCacheServiceConnection(Audio82711 audio)
    {
        this.audio = audio;
    }

    public final void onServiceConnected(ComponentName name, IBinder service)
    {
        audio.cacheService = (AudioCacheService)((ServiceBinder)service).getService();
        audio.cacheBound = true;
        // This request is sent again on every reconnect.
        audio.cacheService.requestAudio("Audio82711_cache.dat");
    }

    public final void onServiceDisconnected(ComponentName name)
    {
        audio.cacheBound = false;
    }
}
