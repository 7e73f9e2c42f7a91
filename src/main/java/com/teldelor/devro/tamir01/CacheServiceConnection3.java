package com.teldelor.devro.tamir01;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection3 implements ServiceConnection {
    final Audio82706 audio;

    CacheServiceConnection3(Audio82706 audio82706) {
        this.audio = audio82706;
    }

    public final void onServiceConnected(ComponentName componentname, IBinder ibinder) {
        audio.cacheService = (AudioCacheService) ((ServiceBinder) ibinder).getService();
        audio.cacheBound = true;
        // Loads this activity's own cache index file, which is separate from the one Audio82707
        // loads.
        audio.cacheService.load("Audio82706_cache.dat");
        Audio82706.currentPlaylistId();
    }

    public final void onServiceDisconnected(ComponentName componentname) {
        // The bound flag is cleared before the activity is notified.
        audio.cacheBound = false;
        Audio82706.onCacheDisconnected(audio);
        Audio82706.currentPlaylistId();
    }
}
