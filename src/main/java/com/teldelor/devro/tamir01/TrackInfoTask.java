/*
 * Runs off the UI thread over the Audio82297 playlist, resetting downloaded cache entries and
 * aligning cache statuses with the playback service, and reports whether anything changed.
 * onPostExecute refreshes the list adapter only for a true result. The activity field has to be
 * set before execute(), since it is dereferenced immediately.
 */
package com.teldelor.devro.tamir01;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

// Background task for updating cache item states based on current playback,
// network preferences, and stale entry cleanup
final class TrackInfoTask extends AsyncTask {

    /**
     * Filled in by the caller, because the constructor takes no arguments; leaving it null makes
     * doInBackground throw.
     */
    Audio82297 activity;

    TrackInfoTask() {
    }

    protected final Object doInBackground(Object[] params) {
        // A missing playlist or cache service returns false, so no adapter refresh follows.
        if (activity.playlist == null || activity.cacheService == null) {
            return new Boolean(false);
        }
        // keepUsedTracks keeps downloaded entries that isTrackCached confirms; handleQueued allows
        // downloads for QUEUED entries.
        boolean keepUsedTracks = NetworkPreferences.isKeepCacheEnabled();
        boolean handleQueued = NetworkPreferences.isAutoCacheEnabled();
        AudioItem currentItem;
        int index;
        boolean changed;
        if (activity.audioService != null) {
            // Only the service's own playlist can hold the current track; for any other list,
            // currentItem is AudioItem.empty() and the status updates below are skipped.
            boolean isCurrentPlaylist = activity.playlist.isSameAs(activity.audioService.getPlaylist());
            if (isCurrentPlaylist) {
                currentItem = activity.audioService.getCurrentItem();
            } else {
                currentItem = AudioItem.empty();
            }
            int count = activity.playlist.size();
            changed = false;
            index = 0;
            // Cancellation is checked once per track, so a cancelled run stops midway with its
            // earlier changes kept, and AsyncTask calls onCancelled rather than onPostExecute.
            while (index < count && !isCancelled()) {
                AudioItem track = activity.playlist.getItem(index);
                if (track != null) {
                    String key = track.getUri();
                    boolean isCurrentItem = track.isSameAs(currentItem);
                    if (activity.cacheService.isCached(key)) {
                        CacheItem cacheItem = activity.cacheService.getItem(key);
                        // Drop cached entries unless they are still in use and that is allowed
                        if (cacheItem.isDownloaded() && (!keepUsedTracks || !activity.isTrackCached(key))) {
                            // Example: keepUsedTracks false resets every downloaded entry;
                            // keepUsedTracks true resets only those for which isTrackCached(key)
                            // is false.
                            activity.cacheService.setDownloaded(key, false);
                            changed = true;
                        }

                        // QUEUED entries download only with auto caching on; PLAYING or STREAMING
                        // entries other than the current track are set STOPPED.
                        CacheState state = cacheItem.getState();
                        if (handleQueued && state == CacheState.QUEUED) {
                            // Local or non-cacheable tracks remain queued, and a started download
                            // does not mark the pass as changed.
                            if (track.isCacheable() && !track.getTrackType().isLocal()) {
                                activity.cacheService.download(track.getUri(), false, false);
                            }
                        } else if (state == CacheState.PLAYING || state == CacheState.STREAMING) {
                            // Example: when the activity's playlist differs from the service's,
                            // any entry still marked STREAMING is set STOPPED.
                            if (!isCurrentPlaylist || !isCurrentItem) {
                                activity.cacheService.setStatus(key, CacheState.STOPPED);
                                changed = true;
                            }
                        }
                    }
                    // Runs even when the key is not cached. isPlaying() with isStreaming() gives STREAMING,
                    // isPlaying() alone PLAYING, else isPaused() gives PAUSED; otherwise unchanged.
                    if (isCurrentPlaylist && isCurrentItem) {
                        if (activity.audioService.isPlaying()) {
                            if (activity.audioService.isStreaming()) {
                                activity.cacheService.setStatus(key, CacheState.STREAMING);
                                changed = true;
                            } else {
                                activity.cacheService.setStatus(key, CacheState.PLAYING);
                                changed = true;
                            }
                        } else if (activity.audioService.isPaused()) {
                            activity.cacheService.setStatus(key, CacheState.PAUSED);
                            changed = true;
                        }
                    }
                }
                index++;
            }
        } else {
            // With no service, no track is current, so statuses stay as they are and only
            // downloaded entries are reset.
            int count = activity.playlist.size();
            changed = false;
            for (int i = 0; i < count && !isCancelled(); i++) {
                AudioItem track = activity.playlist.getItem(i);
                if (track != null) {
                    String key = track.getUri();
                    if (activity.cacheService.isCached(key) && activity.cacheService.getItem(key).isDownloaded()
                            && (!keepUsedTracks || !activity.isTrackCached(key))) {
                        activity.cacheService.setDownloaded(key, false);
                        changed = true;
                    }
                }
            }
        }
        return new Boolean(changed);
    }

    protected final void onCancelled() {
    }

    protected final void onPostExecute(Object value) {
        Boolean result = (Boolean) value;
        // An unchanged pass leaves the list without a redraw.
        if (!isCancelled() && result.booleanValue()) {
            // A null adapter means the list has nothing to refresh yet.
            BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }
}
