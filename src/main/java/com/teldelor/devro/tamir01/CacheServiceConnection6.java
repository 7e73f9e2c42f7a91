package com.teldelor.devro.tamir01;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the cache service and asks it for the Audio82710 cache file.
 */
final class CacheServiceConnection6 implements ServiceConnection
{
    final Audio82711 audio;

    CacheServiceConnection6(Audio82711 audio)
    {
        this.audio = audio;
    }

    public final void onServiceConnected(ComponentName name, IBinder service)
    {
        audio.cacheService = (AudioCacheService)((ServiceBinder)service).getService();
        audio.cacheBound = true;
        // The name built here is "Audio82710_cache.dat", so this helper and AltCacheServiceConnection
        // use separate files.
        audio.cacheService.requestAudio((new StringBuilder()).append("Audio82710").append("_cache.dat").toString());
    }

    public final void onServiceDisconnected(ComponentName name)
    {
        audio.cacheBound = false;
    }
}
