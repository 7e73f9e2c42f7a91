/*
 * Runs in the background to bring cache entries for the activity's playlist into line with the
 * cache settings and the playback service's current track. Each item whose downloaded flag is
 * stale has that flag cleared. Queued entries may start downloading, and leftover playing or
 * streaming marks are stopped. The current item gets a state matching playback. The returned
 * Boolean records whether anything changed, and onPostExecute uses it to refresh the list adapter
 * on the UI thread.
 */
package com.teldelor.devro.tamir01;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheRefreshTask3 extends AsyncTask
{
    /**
     * Without a playback service, only stale downloaded flags are cleared and no states are set.
     * Without a cache service or playlist, nothing happens and false is returned.
     */
    protected final Object doInBackground(Object params[])
    {
        boolean changed = false;
        if(audio.playlist != null && audio.cacheService != null) {
            boolean keepCache = NetworkPreferences.isKeepCacheEnabled();
            boolean autoDownload = NetworkPreferences.isAutoCacheEnabled();
            if(audio.audioService != null) {
                // If the service plays a different playlist, the current item is
                // AudioItem.empty(), so no item here is treated as current.
                boolean samePlaylist = audio.playlist.isSameAs(audio.audioService.getPlaylist());
                AudioItem currentItem;
                if(samePlaylist)
                    currentItem = audio.audioService.getCurrentItem();
                else
                    currentItem = AudioItem.empty();
                int count = audio.playlist.size();
                int index = 0;
                // Cancellation is checked before each item, so a cancelled run stops partway and
                // returns whatever it has changed so far.
                for (; index < count && !isCancelled(); index++) {
                    String id = null;
                    AudioItem item = audio.playlist.getItem(index);
                    if(item != null) {
                        id = item.getUri();
                        boolean isCurrent = item.isSameAs(currentItem);
                        if(audio.cacheService.isCached(id)) {
                            CacheItem cacheItem = audio.cacheService.getItem(id);
                            boolean stale;
                            // A downloaded entry is stale when keep-cache is off or
                            // audio.isCached returns false for its id.
                            if(cacheItem.isDownloaded() && !(keepCache && audio.isCached(id)))
                                stale = true;
                            else
                                stale = false;
                            if(stale) {
                                audio.cacheService.setDownloaded(id, false);
                                changed = true;
                            }
                            // The state is read from the CacheItem fetched before setDownloaded,
                            // so it reflects the entry as it was at the start of this pass.
                            CacheState state = cacheItem.getState();
                            // Auto-download applies only to queued, cacheable, non-local items.
                            // The two false arguments are passed through to download unchanged.
                            if(autoDownload && state == CacheState.QUEUED) {
                                if (item.isCacheable() && !item.getTrackType().isLocal()) {
                                    audio.cacheService.download(item.getUri(), false, false);
                                }
                            }
                            else if ((state == CacheState.PLAYING || state == CacheState.STREAMING) && (!samePlaylist || !isCurrent)) {
                                audio.cacheService.setStatus(id, CacheState.STOPPED);
                                changed = true;
                            }
                        }
                        // This sets the current item's state even when it has no cache entry.
                        // Playing takes precedence over paused, and streaming over plain playing.
                        if(samePlaylist && isCurrent)
                            if(audio.audioService.isPlaying()) {
                                if(audio.audioService.isStreaming()) {
                                    audio.cacheService.setStatus(id, CacheState.STREAMING);
                                    changed = true;
                                } else {
                                    audio.cacheService.setStatus(id, CacheState.PLAYING);
                                    changed = true;
                                }
                            } else if(audio.audioService.isPaused()) {
                                audio.cacheService.setStatus(id, CacheState.PAUSED);
                                changed = true;
                            }
                    }
                }
            } else {
                int count = audio.playlist.size();
                int index = 0;
                for (; index < count && !isCancelled(); index++) {
                    AudioItem item = audio.playlist.getItem(index);
                    if(item != null) {
                        String id = item.getUri();
                        // This is the same stale test as above: a downloaded entry is cleared when
                        // keep-cache is off or audio.isCached is false.
                        if(audio.cacheService.isCached(id) && audio.cacheService.getItem(id).isDownloaded() && (!keepCache || !audio.isCached(id))) {
                            audio.cacheService.setDownloaded(id, false);
                            changed = true;
                        }
                    }
                }
            }
        } else
        if(audio.playlist != null)
        {
            AudioCacheService service = audio.cacheService;
        }
        return new Boolean(changed);
    }

    protected final void onCancelled()
    {
    }

    /**
     * The adapter is refreshed only when the pass changed something and was not cancelled.
     */
    protected final void onPostExecute(Object result)
    {
        if(!isCancelled() && ((Boolean) result).booleanValue())
        {
            BaseAdapter adapter = (BaseAdapter)audio.getListAdapter();
            if(adapter != null)
                adapter.notifyDataSetChanged();
        }
    }

    /**
     * This must be assigned before the task is executed, because doInBackground dereferences it
     * without a null check.
     */
    Audio82711 audio;
}
