package com.teldelor.devro.tamir01;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the cache service and asks it for this activity's cache file.
 */
final class CacheServiceConnection6 implements ServiceConnection
{
    final Audio82710 audio;

    CacheServiceConnection6(Audio82710 audio)
    {
        this.audio = audio;
    }

    public final void onServiceConnected(ComponentName name, IBinder service)
    {
        audio.cacheService = (AudioCacheService)((ServiceBinder)service).getService();
        audio.cacheServiceBound = true;
        // The name built here is "Audio82710_cache.dat", so Audio82710 and Audio82711 use separate
        // files.
        audio.cacheService.requestAudio((new StringBuilder()).append("Audio82710").append("_cache.dat").toString());
        Audio82710.access$4600();
    }

    public final void onServiceDisconnected(ComponentName name)
    {
        audio.cacheServiceBound = false;
        Audio82710.access$7400(audio);
        Audio82710.access$4600();
    }
}
