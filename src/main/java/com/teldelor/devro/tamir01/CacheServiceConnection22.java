package com.teldelor.devro.tamir01;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds Audio82704 to the audio cache service and requests the activity's own cache file from it.
 */
final class CacheServiceConnection22 implements ServiceConnection {

	final Audio82704 activity;

	CacheServiceConnection22(final Audio82704 activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onServiceConnected(final ComponentName name, final IBinder binder) {
		activity.cacheService = (AudioCacheService) ((ServiceBinder) binder).getService();
		activity.cacheBound = true;
		activity.cacheService.requestAudio("Audio82704_cache.dat");
	}

	@Override
	public final void onServiceDisconnected(final ComponentName name) {
	    // Only the bound flag is cleared; cacheService keeps its last reference.
	    activity.cacheBound = false;	    
	}
}
