package com.teldelor.devro.tamir01;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Background pass over the activity's playlist. It removes removable, unprotected cache entries
 * and syncs cache states with the audio service. The result tells the UI thread whether to redraw.
 */
final class CacheRefreshTask2 extends AsyncTask
{
	/**
	 * Must be set before execute(); doInBackground reads it with no null check.
	 */
	Audio82704 activity;

	// runs in background thread
	protected final Object doInBackground(final Object[] noParams)
	{
		// Set on any removal or state change. onPostExecute refreshes the adapter only when this
		// is true.
		boolean updated = false;
		
		// only if playlist and cache service exist
		if ((this.activity.playlist != null) && (this.activity.cacheService != null))
		{
			// get auto keep cache setting
			final boolean autoKeepCache = NetworkPreferences.isKeepCacheEnabled();
			// get auto download setting
			final boolean autoDownload = NetworkPreferences.isAutoCacheEnabled();
	
			// if service exists
			if (this.activity.audioService != null)
			{
				// determine if the playlist is currently playing
				boolean playingPlaylist = this.activity.playlist.isSameAs(this.activity.audioService.getPlaylist());
				// get currently playing audio item, if playing the playlist
				final AudioItem currentPlayingItem = playingPlaylist ? this.activity.audioService.getCurrentItem() : AudioItem.empty();
				
				// loop through audio items in the playlist
				final int itemCount = this.activity.playlist.size();
				
				// Cancellation is checked in the loop condition, so the task stops between items.
				for (int itemIndex = 0; (itemCount > itemIndex) && !this.isCancelled(); itemIndex++)
				{
					// get audio item
					final AudioItem audioItem = this.activity.playlist.getItem(itemIndex);
					
					// Null items are skipped.
					if (audioItem != null)
					{
						// get audio item id
						final String id = audioItem.getUri();
						// get whether the currently playing audio item matches this audio item
						final boolean isPlayingItem = audioItem.isSameAs(currentPlayingItem);
						
						// Items not in the cache skip cleanup, but setStatus is still called for
						// them if they are playing.
						if (this.activity.cacheService.isCached(id))
						{
							// get cache item
							final CacheItem cacheItem = this.activity.cacheService.getItem(id);
							// With auto keep off, every downloaded entry loses that flag. With it
							// on, only entries isCached rejects do.
							if (cacheItem.isDownloaded())
							{
								// get whether cache item is protected
								final boolean cacheProtected = autoKeepCache ? activity.isCached(id) : false;
								
								// if cache is not protected
								if (!cacheProtected)
								{
									// remove cache item immediately
									this.activity.cacheService.setDownloaded(id, false);
									// set refresh flag
									updated = true;
								}
							}
									
							// get cache item state
							final CacheState cacheState = cacheItem.getState();
							
							// if auto download enabled, and item state is QUEUED
							if ((autoDownload) && (cacheState == CacheState.QUEUED))
							{
								// if audio item is linked to audio file, and file is not available
								if (audioItem.isCacheable() && !audioItem.getTrackType().isLocal())
								{
									// With auto download on, a QUEUED entry takes this branch and
									// never reaches the STOPPED reset. Starting a download does
									// not set the refresh flag.
									this.activity.cacheService.download(audioItem.getUri(), false, false);
								}
							}
							else
							{
								// if cache item state is PLAYING or STREAMING, and
								if ((cacheState == CacheState.PLAYING) || (cacheState == CacheState.STREAMING))
								{
									// if not playing the playlist or this audio item is not playing
									if (!playingPlaylist || !isPlayingItem)
									{
										// update cache item state with STOPPED
										this.activity.cacheService.setStatus(id, CacheState.STOPPED);
										// set refresh flag
										updated = true;
									}
								}
							}
						}
						
						// if this audio item is now playing
						if (playingPlaylist && isPlayingItem)
						{
							// if audio service is playing
							if (this.activity.audioService.isPlaying())
							{
								// if audio service is streaming
								if (this.activity.audioService.isStreaming())
								{
									// update cache item with STREAMING
									this.activity.cacheService.setStatus(id, CacheState.STREAMING);
									// set refresh flag
									updated = true;
								}
								else
								{
									// update cache item with PLAYING
									this.activity.cacheService.setStatus(id, CacheState.PLAYING);
									// set refresh flag
									updated = true;
								}
							}
							else
							{
								// if audio service is paused
								if (this.activity.audioService.isPaused())
								{
									// update cache state with PAUSED
									this.activity.cacheService.setStatus(id, CacheState.PAUSED);
									// set refresh flag
									updated = true;
								}
							}
						}
					}
				}
			}
			else
			{
				// loop through audio items in the playlist
				final int itemCount = this.activity.playlist.size();
				
				// With no audio service nothing is playing, so only removal runs and no state is
				// changed.
				for (int itemIndex = 0; (itemCount > itemIndex) && !this.isCancelled(); itemIndex++)
				{
					// get audio item
					final AudioItem audioItem = this.activity.playlist.getItem(itemIndex);

					// Null items are skipped.
					if (audioItem != null)
					{
						// get audio item id
						final String id = audioItem.getUri();
						
						if (this.activity.cacheService.isCached(id))
						{
							// get cache item
							final CacheItem cacheItem = this.activity.cacheService.getItem(id);
							if (cacheItem.isDownloaded())
							{
								// get whether cache item is protected
								final boolean cacheProtected = autoKeepCache ? activity.isCached(id) : false;
								
								// if cache is not protected
								if (!cacheProtected)
								{
									// remove cache item immediately
									this.activity.cacheService.setDownloaded(id, false);
									// set refresh flag
									updated = true;
								}
							}
						}
					}
				}
			}
		}
		
		// return updated flag
		return new Boolean(updated);
	}

	// runs in UI thread
	@Override
	protected final void onPostExecute(final Object result)
	{
		// get updated flag
		final boolean updated = (Boolean)result;
		
		// if task not cancelled and list modified
		if (!this.isCancelled() && updated)
		{
			// get list view adapter
			final BaseAdapter adapter = (BaseAdapter)this.activity.getListAdapter();
	    	// The adapter may not be set yet; then nothing is redrawn.
	    	if (adapter != null)
			{
		    	// notify adapter
	    		adapter.notifyDataSetChanged();
			}
		}
	}
	
	// runs in UI thread
	@Override
	protected final void onCancelled()
	{
	}
}
