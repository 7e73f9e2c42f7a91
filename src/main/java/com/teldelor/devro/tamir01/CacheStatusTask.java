/*
 * Reconciles each playlist item's cache record with the keep-cache and auto-cache preferences and,
 * when an audio service is present, with live playback state. doInBackground walks the activity's
 * playlist off the UI thread and returns a Boolean saying whether any record was changed.
 * onPostExecute runs on the UI thread and refreshes the list adapter only when that flag is true
 * and the task was not cancelled. The constructor sets nothing, so the activity field must be
 * assigned before execute() is called; doInBackground dereferences it at once.
 */
package com.teldelor.devro.tamir01;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Re-checks cache status of each item in playlist and updates adapter list
 */
final class CacheStatusTask extends AsyncTask {
    Audio82711 activity;

    CacheStatusTask() {
    }

    @Override
    protected final Object doInBackground(Object params[]) {
        // The single result of the pass; any setDownloaded or setStatus call sets it, but a
        // download request does not.
        boolean isDirty = false;
        // With no playlist or no cache service there is nothing to reconcile, and the result is
        // false.
        if(activity.playlist != null && activity.cacheService != null) {
            // Both preferences are read once, so a change made during the pass takes effect on the
            // next run.
            boolean keepAlways = NetworkPreferences.isKeepCacheEnabled();
            boolean preFetch = NetworkPreferences.isAutoCacheEnabled();
            if(activity.audioService != null) {
                // The current item counts only when the service plays this same list; otherwise
                // the placeholder from AudioItem.empty() is used for the comparison instead.
                boolean playingInList = activity.playlist.isSameAs(activity.audioService.getPlaylist());
                AudioItem currentItem = playingInList ? activity.audioService.getCurrentItem() : AudioItem.empty();
                int listLength = activity.playlist.size();
                // Cancellation stops the loop early, but records already changed stay changed.
                for(int index = 0; index < listLength && !isCancelled(); index++) {
                    AudioItem audioItem = activity.playlist.getItem(index);
                    // Null slots in the playlist are skipped and never touch the cache.
                    if(audioItem == null)
                        continue;
                    String audioId = audioItem.getUri();
                    boolean isCurrent = audioItem.isSameAs(currentItem);
                    // Only items the cache service already tracks are reconciled; others go
                    // straight to the current-item check below.
                    if(activity.cacheService.isCached(audioId)) {
                        CacheItem cacheItem = activity.cacheService.getItem(audioId);
                        // A downloaded flag survives only if keep-cache is on and the activity
                        // also reports the item cached. For example, with keepAlways false a
                        // downloaded item is always reset.
                        if(cacheItem.isDownloaded() && (!keepAlways || !activity.isCached(audioId))) {
                            activity.cacheService.setDownloaded(audioId, false);
                            isDirty = true;
                        }
                        CacheState itemState = cacheItem.getState();
                        // With auto-cache on, a queued item is handed to download instead of being
                        // checked for a stale state. Local tracks and items that are not cacheable
                        // are skipped.
                        if(preFetch && itemState == CacheState.QUEUED) {
                            if(audioItem.isCacheable() && !audioItem.getTrackType().isLocal()) {
                                activity.cacheService.download(audioItem.getUri(), false, false);
                            }
                        } else {
                            // A PLAYING or STREAMING state on anything but the item now playing
                            // from this list is stale and is reset to STOPPED.
                            if((itemState == CacheState.PLAYING || itemState == CacheState.STREAMING) && (!playingInList || !isCurrent)) {
                                activity.cacheService.setStatus(audioId, CacheState.STOPPED);
                                isDirty = true;
                            }
                        }
                    }
                    // The current item's state is rewritten on every pass while it plays or is
                    // paused, so the adapter is refreshed each run in that case.
                    if(playingInList && isCurrent) {
                        if(activity.audioService.isPlaying()) {
                            if(activity.audioService.isStreaming()) {
                                activity.cacheService.setStatus(audioId, CacheState.STREAMING);
                                isDirty = true;
                            } else {
                                activity.cacheService.setStatus(audioId, CacheState.PLAYING);
                                isDirty = true;
                            }
                        } else if(activity.audioService.isPaused()) {
                            activity.cacheService.setStatus(audioId, CacheState.PAUSED);
                            isDirty = true;
                        }
                    }
                }
            } else {
                // Without an audio service no playback states are touched; only downloaded flags
                // are cleared, by the same keep rule as above.
                int listLength = activity.playlist.size();
                for(int index = 0; index < listLength && !isCancelled(); index++) {
                    AudioItem audioItem = activity.playlist.getItem(index);
                    if(audioItem == null)
                        continue;
                    String audioId = audioItem.getUri();
                    if(!activity.cacheService.isCached(audioId) || !activity.cacheService.getItem(audioId).isDownloaded())
                        continue;
                    if(keepAlways && activity.isCached(audioId))
                        continue;
                    activity.cacheService.setDownloaded(audioId, false);
                    isDirty = true;
                }
            }
        } else {
            isDirty = false;
        }
        // AsyncTask is used raw here, so the flag is boxed as an Object.
        return new Boolean(isDirty);
    }

    /**
     * Nothing is undone on cancel; AsyncTask calls this instead of onPostExecute once cancel() has
     * been called.
     */
    @Override
    protected final void onCancelled() {
    }

    @Override
    protected final void onPostExecute(Object obj) {
        Boolean isDirtyWrapper = (Boolean) obj;
        // This guard drops the refresh if the task was cancelled after the background work ended.
        if(!isCancelled()) {
            boolean isDirty = isDirtyWrapper.booleanValue();
            if(isDirty) {
                // The adapter may not be set yet, so a null adapter is tolerated and no refresh
                // happens.
                BaseAdapter currentAdapter = (BaseAdapter) activity.getListAdapter();
                if(currentAdapter != null)
                    currentAdapter.notifyDataSetChanged();
            }
        }
    }


}
