package com.teldelor.devro.tamir01;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnectionB implements ServiceConnection {
    final Audio82707 audio;

    CacheServiceConnectionB(Audio82707 audio82707) {
        this.audio = audio82707;
    }

    public final void onServiceConnected(ComponentName componentname, IBinder ibinder) {
        audio.cacheService = (AudioCacheService) ((ServiceBinder) ibinder).getService();
        audio.cacheBound = true;
        // Loads this activity's own cache index file, separate from Audio82706's.
        audio.cacheService.load("Audio82707_cache.dat");
        Audio82707.currentPlaylistId();
    }

    public final void onServiceDisconnected(ComponentName componentname) {
        // The bound flag is cleared before the activity is notified.
        audio.cacheBound = false;
        Audio82707.onCacheDisconnected(audio);
        Audio82707.currentPlaylistId();
    }
}
