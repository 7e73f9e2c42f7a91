/*
 * Brings the cache entries of Audio82619's playlist in line with the user's cache preferences and
 * the player's state, away from the UI thread, and refreshes the list only if something changed.
 * For each playlist item that has a cache entry, it clears the downloaded flag unless keep-cache
 * is on and the activity reports the file cached. When the playback service is present, it also
 * re-requests queued remote downloads, stops stale playing or streaming entries, and sets the
 * current item's state from the player. Without the service, only the downloaded-flag pass runs.
 */
package com.teldelor.devro.tamir01;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheSyncTask extends AsyncTask {

	/**
	 * Not set by any constructor here; doInBackground dereferences it at once, so it must be
	 * assigned before execute.
	 */
	Audio82619 activity;

	@Override 
	protected final Object doInBackground(Object[] params) {
		// Set to true whenever an entry's status or downloaded flag is written; the returned flag
		// decides whether the list redraws.
		boolean update = false;
		
		if (activity.playlist != null && activity.audioCacheService != null) {			
	        // Update the caching state subject to user prefs and conditions
			final boolean keepCached = NetworkPreferences.isKeepCacheEnabled();
			final boolean requestDownload = NetworkPreferences.isAutoCacheEnabled();
			
	        if (activity.audioService != null) {
		        // Current item
    			final boolean currentPlaylist = activity.playlist.isSameAs(activity.audioService.getPlaylist());
    			AudioItem currentItem;
    			// When the service plays a different playlist, currentItem is the empty item, so
    			// no row counts as current and every playing or streaming entry gets stopped.
    			if (currentPlaylist) {
    				currentItem = activity.audioService.getCurrentItem();
    			} else {
    				currentItem = AudioItem.empty();
    			}
		        
	    		// Update cached audio to match playlist
	        	final int size = activity.playlist.size();
	        	for (int p = 0; p < size; p++) {
	        		// Checked on each pass so a cancel ends the loop early.
	        		if (isCancelled()) break;
	        		final AudioItem item = activity.playlist.getItem(p);
	        		if (item == null) continue;
	        		final String cacheKey = item.getUri();
	        		final boolean current = item.isSameAs(currentItem);
	        		
	        		if (activity.audioCacheService.isCached(cacheKey)) {
	        			final CacheItem cached = activity.audioCacheService.getItem(cacheKey);
	        			if (cached.isDownloaded()) {
	        				// For example, with keep-cache on and the file present, the flag
	        				// stays; with keep-cache off, the flag is cleared even if the file
	        				// exists.
	        				if (!(keepCached && Audio82619.isCached(activity, cacheKey))) {
	    	        			activity.audioCacheService.setDownloaded(cacheKey, false);
	        					update = true;
	        				}
	        			}
	        			final CacheState state = cached.getState();
	        			// Only cacheable, non-local items in the QUEUED state are sent to download
	        			// again.
	        			if (requestDownload && state == CacheState.QUEUED) {
	    	        		// Request queued downloads of remote streams again
	        				if (item.isCacheable() && !item.getTrackType().isLocal()) {
	        					activity.audioCacheService.download(item.getUri(), false, false);
	        				}
	        			} else if (state == CacheState.PLAYING || state == CacheState.STREAMING) {
	        				// If a state is set to playing or streaming but is not current, set to stopped
	        				if (!currentPlaylist || !current) {
	        					// For example, if item 3 is still marked STREAMING while item 5
	        					// plays, item 3 is set to STOPPED.
	        					activity.audioCacheService.setStatus(cacheKey, CacheState.STOPPED);
	        					update = true;
	        				}
	        			}
	        		}
	        		
	        		// If current item, update the caching state based on the audio player state
			        if (currentPlaylist && current) {
			    		// This runs even when the current item has no cache entry. Playing is
			    		// checked before paused, and playing is split into streaming and plain
			    		// playing.
			    		if (activity.audioService.isPlaying()) {
			    			final boolean streaming = activity.audioService.isStreaming();
			    			if (streaming) {
		    					activity.audioCacheService.setStatus(cacheKey, CacheState.STREAMING);
			    			} else {
		    					activity.audioCacheService.setStatus(cacheKey, CacheState.PLAYING);
			    			}
		        			update = true;
			    		} else if (activity.audioService.isPaused()) {
		        			activity.audioCacheService.setStatus(cacheKey, CacheState.PAUSED);
		        			update = true;
			    		}
			        }
	        	}
	        	
	        } else {    // audioService is null
	    		// Update cached audio to match playlist
	        	final int size = activity.playlist.size();
	        	for (int p = 0; p < size; p++) {
	        		if (isCancelled()) break;
	        		final AudioItem item = activity.playlist.getItem(p);
	        		if (item == null) continue;
	        		final String cacheKey = item.getUri();
	   		
	        		if (activity.audioCacheService.isCached(cacheKey)) {
	        			final CacheItem cached = activity.audioCacheService.getItem(cacheKey);
	        			final boolean downloaded = cached.isDownloaded();
	        			if (downloaded) {
	        				if (!(keepCached && Audio82619.isCached(activity, cacheKey))) {
	    	        			activity.audioCacheService.setDownloaded(cacheKey, false);
	        					update = true;
	        				}
	        			}
	        		}
	        	}
	        }
		}
		
    	return new Boolean(update);
	}

	@Override
	protected final void onPostExecute(Object result) { 
		final Boolean update = (Boolean) result;
	    // Skips the refresh when the task was cancelled or nothing changed.
	    if (!isCancelled() && update) {
	    	// Update the list
	    	final BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
	    	if (adapter != null) adapter.notifyDataSetChanged();
	    }
	}
	
	@Override
	protected final void onCancelled() { }
	
}
