package com.teldelor.devro.tamir01;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection3 implements ServiceConnection {
    final Audio82705 audio;

    CacheServiceConnection3(Audio82705 audio82705) {
        this.audio = audio82705;
    }

    public final void onServiceConnected(ComponentName componentname, IBinder ibinder) {
        audio.audioCacheService = (AudioCacheService) ((ServiceBinder) ibinder).getService();
        audio.cacheBound = true;
        // Loads this activity's own cache index file, which is separate from the one Audio82708
        // loads.
        audio.audioCacheService.requestAudio("Audio82705_cache.dat");
    }

    public final void onServiceDisconnected(ComponentName componentname) {
        // Only the bound flag is cleared; audioCacheService keeps its last reference.
        audio.cacheBound = false;
    }
}
