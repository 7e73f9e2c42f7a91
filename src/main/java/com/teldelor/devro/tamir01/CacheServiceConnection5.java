/*
 * Connects the Audio82708 activity to its AudioCacheService. On connect it stores the service
 * taken from the ServiceBinder, marks the cache service bound and calls requestAudio with the
 * activity's cache file name. On disconnect it only clears the bound flag.
 */
package com.teldelor.devro.tamir01;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection5 implements ServiceConnection
{
	final Audio82708 activity;
	
	CacheServiceConnection5(final Audio82708 activity)
	{
		this.activity = activity;
	}

	// runs in UI thread
	@Override
	public final void onServiceConnected(final ComponentName name, final IBinder service)
	{
		// get cache service
		CacheServiceConnection5.this.activity.audioCacheService = (AudioCacheService)((ServiceBinder)service).getService();
		CacheServiceConnection5.this.activity.cacheServiceBound = true;
		
		CacheServiceConnection5.this.activity.audioCacheService.requestAudio("Audio82708_cache.dat");
	}
	
	// runs in UI thread
	@Override
	public final void onServiceDisconnected(final ComponentName name)
	{
		// The service reference itself is kept, so code must check cacheServiceBound rather than
		// null before using it.
		CacheServiceConnection5.this.activity.cacheServiceBound = false;
	}
}
