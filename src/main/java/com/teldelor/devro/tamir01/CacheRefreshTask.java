/*
 * Reconciles the cache service's per-item flags and states with the playlist and current playback
 * on a background thread, then redraws the list on the UI thread if anything changed. For each
 * playlist item, downloaded flags are cleared unless keep-cache holds them, queued items may start
 * downloading under auto-cache, and PLAYING or STREAMING states move to STOPPED on every track
 * except the service's current one. That current track's state is then set from the service's own
 * playback state.
 */
package com.teldelor.devro.tamir01;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheRefreshTask extends AsyncTask {
    /**
     * The activity whose playlist, services and adapter are read and updated; it must be assigned
     * before execute, or the first access fails.
     */
    Audio82705 audio;
    protected final Object doInBackground(Object[] params) {
        boolean touched;
        // With no playlist or no cache service there is nothing to reconcile, so the result is
        // false and the adapter is left alone.
        if (this.audio.playlist == null || this.audio.audioCacheService == null) {
            if (this.audio.playlist != null) {
                AudioCacheService audioCacheService = this.audio.audioCacheService;
            }
            touched = false;
        } else {
            // Both preferences are read once per run, so a change made during a pass takes effect
            // on the next task.
            boolean keepCacheEnabled = NetworkPreferences.isKeepCacheEnabled();
            boolean autoCacheEnabled = NetworkPreferences.isAutoCacheEnabled();
            // Without a player service no track can be current, so this pass only clears
            // downloaded flags and leaves states untouched.
            if (this.audio.audioService == null) {
                int size = this.audio.playlist.size();
                touched = false;
                // Cancellation is checked per item to stop the walk early; the partial result is
                // then dropped, since AsyncTask calls onCancelled instead of onPostExecute.
                for (int i = 0; i < size && !isCancelled(); i++) {
                    AudioItem item = this.audio.playlist.getItem(i);
                    if (item != null) {
                        String mediaId = item.getUri();
                        if (!this.audio.audioCacheService.isCached(mediaId)) {
                        } else {
                            CacheItem cacheItem = this.audio.audioCacheService.getItem(mediaId);
                            // A flag is kept only while keep-cache is on and the item is still in
                            // use.
                            if (cacheItem.isDownloaded() && !(keepCacheEnabled && this.audio.isCached(mediaId))) {
                                this.audio.audioCacheService.setDownloaded(mediaId, false);
                                touched = true;
                            }
                        }
                    }
                }
            } else {
                // Current-track matching counts only when the activity's playlist is the one
                // loaded in the service; otherwise AudioItem.empty() stands in as the current
                // item.
                boolean samePlaylist = this.audio.playlist.isSameAs(this.audio.audioService.getPlaylist());
                AudioItem currentItem = samePlaylist ? this.audio.audioService.getCurrentItem() : AudioItem.empty();
                int size = this.audio.playlist.size();
                touched = false;
                for (int i = 0; i < size && !isCancelled(); i++) {
                    AudioItem item = this.audio.playlist.getItem(i);
                    if (item != null) {
                        String mediaId = item.getUri();
                        boolean isCurrentTrack = item.isSameAs(currentItem);
                        if (this.audio.audioCacheService.isCached(mediaId)) {
                            CacheItem cacheItem = this.audio.audioCacheService.getItem(mediaId);
                            // Example: with keep-cache off every downloaded flag is cleared; with
                            // it on, only items where audio.isCached(mediaId) is false lose it.
                            if (cacheItem.isDownloaded() && !(keepCacheEnabled && this.audio.isCached(mediaId))) {
                                this.audio.audioCacheService.setDownloaded(mediaId, false);
                                touched = true;
                            }
                            CacheState state = cacheItem.getState();
                            // A QUEUED item starts downloading only when auto-cache is on, it is
                            // cacheable and its track type is not local; starting it does not set
                            // touched.
                            if (autoCacheEnabled && state == CacheState.QUEUED) {
                                if (item.isCacheable() && !item.getTrackType().isLocal()) {
                                    this.audio.audioCacheService.download(item.getUri(), false, false);
                                }
                            } else if ((state == CacheState.PLAYING || state == CacheState.STREAMING) && (!samePlaylist || !isCurrentTrack)) {
                                // A PLAYING or STREAMING label left on any track other than the
                                // service's current one is reset.
                                this.audio.audioCacheService.setStatus(mediaId, CacheState.STOPPED);
                                touched = true;
                            }
                        }
                        // Runs even for items missing from the cache index and overwrites whatever
                        // state was just set; a current track neither playing nor paused keeps its
                        // state.
                        if (samePlaylist && isCurrentTrack) {
                            if (this.audio.audioService.isPlaying()) {
                                // A playing track becomes STREAMING when the service reports
                                // streaming, otherwise PLAYING.
                                if (this.audio.audioService.isStreaming()) {
                                    this.audio.audioCacheService.setStatus(mediaId, CacheState.STREAMING);
                                    touched = true;
                                } else {
                                    this.audio.audioCacheService.setStatus(mediaId, CacheState.PLAYING);
                                    touched = true;
                                }
                            } else if (this.audio.audioService.isPaused()) {
                                this.audio.audioCacheService.setStatus(mediaId, CacheState.PAUSED);
                                touched = true;
                            }
                        }
                    }
                }
            }
        }
        // True when any flag or state was written, which is what onPostExecute uses to decide on a
        // redraw.
        return new Boolean(touched);
    }

    protected final void onPostExecute(Object obj) {
        Boolean touched = (Boolean) obj;
        // Runs on the UI thread; the list redraws only when something changed, the task was not
        // cancelled and the activity still has an adapter.
        if (!isCancelled() && touched.booleanValue()) {
            BaseAdapter adapter = (BaseAdapter) this.audio.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Nothing to undo on cancel; any writes already made to the cache service stay.
     */
    protected final void onCancelled() {
    }
}
