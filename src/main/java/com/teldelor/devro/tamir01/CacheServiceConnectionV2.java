package com.teldelor.devro.tamir01;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

// ServiceConnection for cache service binding.
final class CacheServiceConnection implements ServiceConnection {

    final PlaylistActivityV2 activity;

    CacheServiceConnection(PlaylistActivityV2 outer) {
        this.activity = outer;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        activity.audioCacheService = (AudioCacheService) ((ServiceBinder) binder).a();
        activity.serviceBound = true;
        // The cache file is requested by its fixed name as soon as the binding exists.
        activity.audioCacheService.requestAudio("Audio82368_cache.dat");
        PlaylistActivityV2.getCurrentIndex();
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        activity.serviceBound = false;
        // Called only on a lost connection; cached state is cleared with it.
        PlaylistActivityV2.clearCacheState(activity);
        PlaylistActivityV2.getCurrentIndex();
    }
}
