package com.teldelor.devro.tamir01;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds Audio82666 to the audio cache service and requests the activity's own cache file from it.
 */
final class CacheServiceConnection22 implements ServiceConnection {

	final Audio82666 activity;

	CacheServiceConnection22(final Audio82666 activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onServiceConnected(final ComponentName name, final IBinder binder) {
		activity.audioCacheService = (AudioCacheService) ((ServiceBinder) binder).getService();
		activity.serviceBound = true;
		activity.audioCacheService.requestAudio("Audio82666_cache.dat");
		Audio82666.getSavedState();
	}

	@Override
	public final void onServiceDisconnected(final ComponentName name) {
	    // The bound flag is cleared before the save; audioCacheService keeps its last reference.
	    activity.serviceBound = false;	    
	    activity.doSaveCacheServiceInit();
	    Audio82666.getSavedState();
	}
}
