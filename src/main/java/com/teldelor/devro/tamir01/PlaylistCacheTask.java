/*
 * Runs in the background over the activity's playlist and brings the cache service's records in
 * line with preferences and live playback. It returns whether any record changed. onPostExecute
 * then refreshes the list adapter only for a run that changed something and was not cancelled. The
 * audio field must be assigned before execute, because no constructor sets it.
 */
package com.teldelor.devro.tamir01;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class PlaylistCacheTask extends AsyncTask {
    Audio82712 audio;

    /**
     * Each branch sets updated to true only after a write to the cache service, so a run with
     * nothing to change returns false.
     */
    protected final Object doInBackground(Object[] params) {
        boolean updated = false;
        // Without both a playlist and a cache service the run changes nothing and returns false.
        if ((audio.playlist == null) || (audio.cacheService == null)) {
            if (audio.playlist != null) {
                AudioCacheService svc = audio.cacheService;
            }
            return new Boolean(false);
        }
        // Both preferences are read once per run and apply to every item.
        boolean keepCache = NetworkPreferences.isKeepCacheEnabled();
        boolean autoCache = NetworkPreferences.isAutoCacheEnabled();
        if (audio.audioService != null) {
            // hasCurrent is true only when the activity's playlist is the one the service is
            // playing. Otherwise AudioItem.empty() is used as the item to compare against.
            boolean hasCurrent = audio.playlist.isSameAs(audio.audioService.getPlaylist());
            AudioItem current = hasCurrent ? audio.audioService.getCurrentItem()
                    : AudioItem.empty();
            int count = audio.playlist.size();
            // isCancelled is checked before each item, so a cancel stops the walk at the next item
            // rather than at the end.
            for (int i = 0; (i < count) && (!isCancelled()); i++) {
                AudioItem item = audio.playlist.getItem(i);
                if (item != null) {
                    String id = item.getUri();
                    boolean isCurrent = item.isSameAs(current);
                    if (audio.cacheService.isCached(id)) {
                        CacheItem cacheItem = audio.cacheService.getItem(id);
                        // The cached flag is cleared unless keep-cache is on and the item is in
                        // use.
                        if ((cacheItem.isDownloaded())
                                && ((!keepCache) || (!audio.isCachedFile(id)))){
                            audio.cacheService.setDownloaded(id, false);
                            updated = true;
                        }
                        // The state is read from the cacheItem fetched before setDownloaded was
                        // called.
                        CacheState state = cacheItem.getState();
                        // With auto-cache on, a queued item starts downloading only if it is
                        // cacheable and not a local track.
                        if (autoCache && state == CacheState.QUEUED) {
                            if ((item.isCacheable()) && (!item.getTrackType().isLocal())){
                                audio.cacheService.download(item.getUri(), false, false);
                            }
                        } else if ((state == CacheState.PLAYING)
                                || (state == CacheState.STREAMING)) {
                            // An item marked playing or streaming that is not the service's
                            // current item is reset to STOPPED.
                            if ((!hasCurrent) || (!isCurrent)) {
                                audio.cacheService.setStatus(id, CacheState.STOPPED);
                                updated = true;
                            }
                        }
                    }
                    // The current item then gets its live status. For example, a playing stream
                    // becomes STREAMING and a paused item becomes PAUSED. If it is neither playing
                    // nor paused, its status is left as it is.
                    if ((hasCurrent) && (isCurrent)) {
                        if (audio.audioService.isPlaying()) {
                            if (audio.audioService.isStreaming()) {
                                audio.cacheService.setStatus(id, CacheState.STREAMING);
                                updated = true;
                            } else {
                                audio.cacheService.setStatus(id, CacheState.PLAYING);
                                updated = true;
                            }
                        } else if (audio.audioService.isPaused()) {
                            audio.cacheService.setStatus(id, CacheState.PAUSED);
                            updated = true;
                        }
                    }
                }
            }
        } else {
            // With no audio service bound, only the downloaded flags are reconciled, and play
            // states are left untouched.
            int count = audio.playlist.size();
            for (int i = 0; (i < count) && (!isCancelled()); i++) {
                AudioItem item = audio.playlist.getItem(i);
                if (item != null) {
                    String id = item.getUri();
                    if (audio.cacheService.isCached(id)) {
                        CacheItem cacheItem = audio.cacheService.getItem(id);
                        if ((cacheItem.isDownloaded())
                                && ((!keepCache) || (!audio.isCachedFile(id)))){
                            audio.cacheService.setDownloaded(id, false);
                            updated = true;
                        }
                    }
                }
            }
        }
        return new Boolean(updated);
    }

    protected final void onCancelled() {
    }

    /**
     * A cancelled run or one that changed nothing leaves the list alone. Otherwise the adapter, if
     * present, is told to redraw.
     */
    protected final void onPostExecute(Object result) {
        Boolean updated = (Boolean) result;
        if (isCancelled()) {
            return;
        }

        if (!updated) {
            return;
        }
        BaseAdapter ad = (BaseAdapter) audio.getListAdapter();
        if (ad != null) {
            ad.notifyDataSetChanged();
        }
    }
}
