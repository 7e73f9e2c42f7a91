/*
 * Stores the bound cache service on the activity and marks it bound. It then requests
 * "Audio82712_cache.dat" from that service. Disconnection only clears the bound flag and leaves
 * the service reference in place.
 */
package com.teldelor.devro.tamir01;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection7 implements ServiceConnection {
    CacheServiceConnection7(Audio82712 activity) {
        this.activity = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName componentname, IBinder ibinder) {
        // The binder is cast to ServiceBinder without a check, so the service must return that
        // binder type or this throws ClassCastException.
        activity.cacheService = (AudioCacheService) ((ServiceBinder)ibinder).getService();
        activity.cacheBound = true;
        activity.cacheService.requestAudio("Audio82712_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentname) {
        activity.cacheBound = false;
    }

    final Audio82712 activity;
}
