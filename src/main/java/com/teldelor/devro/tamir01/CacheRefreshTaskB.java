/*
 * Brings the cache service's download flags and states into line with the playlist and the player
 * service in the background, then redraws the list if a write happened. Each item may lose its
 * downloaded flag, start a queued download under auto-cache, or have a stale PLAYING or STREAMING
 * state set to STOPPED. The service's current track then takes PLAYING, STREAMING or PAUSED from
 * playback.
 */
package com.teldelor.devro.tamir01;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheRefreshTaskB extends AsyncTask {
    /**
     * Activity supplying playlist, cache service, player service and adapter; it has to be set
     * before the task is executed.
     */
    Audio82705 audio;
    protected final Object doInBackground(Object[] params) {
        boolean touched;
        // Missing playlist or cache service means no work, so false is returned and no redraw
        // follows.
        if (this.audio.playlist == null || this.audio.audioCacheService == null) {
            if (this.audio.playlist != null) {
                AudioCacheService audioCacheService = this.audio.audioCacheService;
            }
            touched = false;
        } else {
            // Preferences are sampled once at the start of the pass.
            boolean keepCacheEnabled = NetworkPreferences.isKeepCacheEnabled();
            boolean autoCacheEnabled = NetworkPreferences.isAutoCacheEnabled();
            // No player service means no current track, so only downloaded flags are reconciled
            // here.
            if (this.audio.audioService == null) {
                int size = this.audio.playlist.size();
                touched = false;
                // The per-item cancel check ends the walk early; a cancelled task's result never
                // reaches onPostExecute.
                for (int i = 0; i < size && !isCancelled(); i++) {
                    AudioItem item = this.audio.playlist.getItem(i);
                    if (item != null) {
                        String mediaId = item.getUri();
                        if (!this.audio.audioCacheService.isCached(mediaId)) {
                        } else {
                            CacheItem cacheItem = this.audio.audioCacheService.getItem(mediaId);
                            // The flag stays set only while keep-cache is on and the item is in
                            // use.
                            if (cacheItem.isDownloaded() && !(keepCacheEnabled && this.audio.isCached(mediaId))) {
                                this.audio.audioCacheService.setDownloaded(mediaId, false);
                                touched = true;
                            }
                        }
                    }
                }
            } else {
                // When the service holds a different playlist, AudioItem.empty() is used as the
                // current item, and samePlaylist false blocks the playback state updates below.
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
                            // Same rule as the pass without a player service: the flag survives
                            // only with keep-cache on and audio.isCached true.
                            if (cacheItem.isDownloaded() && !(keepCacheEnabled && this.audio.isCached(mediaId))) {
                                this.audio.audioCacheService.setDownloaded(mediaId, false);
                                touched = true;
                            }
                            CacheState state = cacheItem.getState();
                            // Auto-download needs auto-cache on, state QUEUED, a cacheable item
                            // and a non-local track type; it leaves touched unchanged.
                            if (autoCacheEnabled && state == CacheState.QUEUED) {
                                if (item.isCacheable() && !item.getTrackType().isLocal()) {
                                    this.audio.audioCacheService.download(item.getUri(), false, false);
                                }
                            } else if ((state == CacheState.PLAYING || state == CacheState.STREAMING) && (!samePlaylist || !isCurrentTrack)) {
                                // Stale playback labels on non-current tracks fall back to
                                // STOPPED.
                                this.audio.audioCacheService.setStatus(mediaId, CacheState.STOPPED);
                                touched = true;
                            }
                        }
                        // Applies to the current track whether or not it is in the cache index,
                        // overriding any state set above; if the service is neither playing nor
                        // paused nothing is written.
                        if (samePlaylist && isCurrentTrack) {
                            if (this.audio.audioService.isPlaying()) {
                                // Streaming playback is labelled STREAMING, local playback
                                // PLAYING.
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
        // Reports whether any setDownloaded or setStatus call was made.
        return new Boolean(touched);
    }

    protected final void onPostExecute(Object obj) {
        Boolean touched = (Boolean) obj;
        // UI-thread step: redraw only for a live task with changes and an existing adapter.
        if (!isCancelled() && touched.booleanValue()) {
            BaseAdapter adapter = (BaseAdapter) this.audio.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Cancelling adds no cleanup; earlier writes are kept.
     */
    protected final void onCancelled() {
    }
}
