/*
 * Connects Audio82619 to the audio cache service: on connect it stores the service, marks it bound
 * and asks it for the activity's own cache file; on disconnect it clears the bound state.
 */
package com.teldelor.devro.tamir01;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection2 implements ServiceConnection {

	final Audio82619 activity;

	CacheServiceConnection2(final Audio82619 activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onServiceConnected(final ComponentName name, final IBinder binder) {
		// The cast expects a ServiceBinder that wraps an AudioCacheService; any other binder
		// throws ClassCastException.
		activity.audioCacheService = (AudioCacheService) ((ServiceBinder) binder).getService();
		activity.cacheServiceBound = true;
		activity.audioCacheService.requestAudio("Audio82619_cache.dat");
	}

	@Override
	public final void onServiceDisconnected(final ComponentName name) {
	    // The bound flag and pendingLoadTask are cleared; audioCacheService keeps its last reference.
	    activity.cacheServiceBound = false;	    
	    Audio82619.clearPendingLoadTask(activity);
	}
}
