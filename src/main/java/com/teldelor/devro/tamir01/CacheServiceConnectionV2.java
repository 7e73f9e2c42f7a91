/*
 * Stores the bound AudioCacheService and the bound flag on the screen, and starts loading the
 * cache file as soon as the binding exists.
 */
package com.teldelor.devro.tamir01;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

// ServiceConnection for cache service binding.
final class CacheServiceConnectionV2 implements ServiceConnection {

    final Audio82713 activity;

    CacheServiceConnectionV2(Audio82713 outer) {
        this.activity = outer;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        // Expects a ServiceBinder; any other binder type throws ClassCastException.
        activity.audioCacheService = (AudioCacheService) ((ServiceBinder) binder).getService();
        activity.cacheBound = true;
        // The cache file is requested by its fixed name as soon as the binding exists.
        activity.audioCacheService.requestAudio("Audio82713_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        // Runs only when the connection is lost; an explicit unbindService does not reach here.
        activity.cacheBound = false;
    }
}
