package com.teldelor.devro.tamir01;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

// Background task for updating cache item states based on current playback,
// network preferences, and stale entry cleanup.
final class CacheStateTaskV2 extends AsyncTask {

    /**
     * Must be set before execute(); the constructor leaves it null and doInBackground reads it at
     * once.
     */
    PlaylistActivityV2 activity;

    CacheStateTaskV2() {
    }

    /**
     * Runs on a worker thread and reports whether any entry changed; false when playlist or
     * audioCacheService is null.
     */
    protected final Object doInBackground(Object[] params) {
        if (activity.playlist == null || activity.audioCacheService == null) {
            if (activity.playlist != null) {
                AudioCacheService service = activity.audioCacheService;
            }
            return new Boolean(false);
        }
        // Both preferences are read once per run, so a change applies from the next run.
        boolean keepUsedTracks = NetworkPreferences.isKeepCacheEnabled();
        boolean handleQueued = NetworkPreferences.isAutoCacheEnabled();
        AudioItem currentItem;
        int index;
        boolean changed;
        byte start;
        if (activity.audioService != null) {
            // If the service plays another playlist, no item counts as current, so every PLAYING
            // or STREAMING entry becomes STOPPED.
            boolean isCurrentPlaylist = activity.playlist.b(activity.audioService.t());
            if (isCurrentPlaylist) {
                currentItem = activity.audioService.z();
            } else {
                currentItem = AudioItem.a();
            }
            start = 0;
            int count = activity.playlist.c();
            changed = false;
            index = start;
            // isCancelled() is checked before each track, so cancel() stops the scan between
            // tracks.
            while (index < count && !isCancelled()) {
                AudioItem track = activity.playlist.b(index);
                if (track != null) {
                    String key = track.b();
                    boolean isCurrentItem = track.a(currentItem);
                    if (activity.audioCacheService.b(key)) {
                        CacheItem cacheItem = activity.audioCacheService.a(key);
                        // Drop cached entries unless they are still in use and that is allowed
                        if (cacheItem.c() && (!keepUsedTracks || !PlaylistActivityV2.isTrackInUse(activity, key))) {
                            activity.audioCacheService.a(key, false);
                            changed = true;
                        }

                        // Read from the cacheItem fetched before the drop above.
                        CacheState state = cacheItem.b();
                        if (handleQueued && state == CacheState.QUEUED) {
                            if (track.l() && !track.e().b()) {
                                // Leaves changed untouched, so this alone does not refresh the
                                // list.
                                activity.audioCacheService.a(track.b(), false, false);
                            }
                        } else if (state == CacheState.PLAYING || state == CacheState.STREAMING) {
                            if (!isCurrentPlaylist || !isCurrentItem) {
                                activity.audioCacheService.a(key, CacheState.STOPPED);
                                changed = true;
                            }
                        }
                    }
                    // Runs even when the key is not cached. B() with F() gives STREAMING, B()
                    // alone PLAYING, else C() gives PAUSED; otherwise unchanged.
                    if (isCurrentPlaylist && isCurrentItem) {
                        if (activity.audioService.B()) {
                            if (activity.audioService.F()) {
                                activity.audioCacheService.a(key, CacheState.STREAMING);
                                changed = true;
                            } else {
                                activity.audioCacheService.a(key, CacheState.PLAYING);
                                changed = true;
                            }
                        } else if (activity.audioService.C()) {
                            activity.audioCacheService.a(key, CacheState.PAUSED);
                            changed = true;
                        }
                    }
                }
                index++;
            }
        } else {
            // Without the audio service only the drop rule applies.
            int count = activity.playlist.c();
            changed = false;
            for (int i = 0; i < count && !isCancelled(); i++) {
                AudioItem track = activity.playlist.b(i);
                if (track != null) {
                    String key = track.b();
                    if (activity.audioCacheService.b(key) && activity.audioCacheService.a(key).c()
                            && (!keepUsedTracks || !PlaylistActivityV2.isTrackInUse(activity, key))) {
                        activity.audioCacheService.a(key, false);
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
        // Runs on the UI thread; redraws only when not cancelled and something changed.
        if (!isCancelled() && result.booleanValue()) {
            BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }
}
