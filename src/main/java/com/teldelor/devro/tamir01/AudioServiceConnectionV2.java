/*
 * Finishes binding an Audio82713 screen to AudioService. It stores the service on the screen,
 * refreshes the seek bar and indicators, and reconciles the screen's playlist with the one the
 * service holds. The service adopts the screen's list when it has none. An equal list already in
 * the service replaces the screen's copy, so both share one object.
 */
package com.teldelor.devro.tamir01;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

// ServiceConnection for audio playback service binding.
final class AudioServiceConnectionV2 implements ServiceConnection {

    final Audio82713 activity;

    AudioServiceConnectionV2(Audio82713 outer) {
        this.activity = outer;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        // The cast assumes a ServiceBinder; any other binder throws ClassCastException.
        activity.audioService = (AudioService) ((ServiceBinder) binder).getService();
        activity.serviceBound = true;
        activity.refreshSeekBar();
        if (activity.audioService.getState() == PlaybackState.Paused) {
            activity.positionTicker.start();
        }
        if (activity.playlist != null && activity.audioService != null) {
            // Sync the playlist between the activity and the service
            Playlist playlist = activity.audioService.getPlaylist();
            // A missing or empty service playlist is filled from the activity's own.
            if (playlist == null || playlist.size() == 0) {
                activity.audioService.setPlaylist(activity.playlist);
                activity.audioService.refresh();
                // resumeOnConnect decides whether the next play resumes a paused track or starts
                // it again.
                activity.audioService.setResumeRequested(Audio82713.resumeOnConnect);
            } else if (activity.playlist.isSameAs(playlist)) {
                // The screen switches to the service's object so that later changes are seen by
                // both; a different non-empty service playlist is left untouched.
                activity.playlist = playlist;
                activity.audioService.refresh();
                activity.audioService.setResumeRequested(Audio82713.resumeOnConnect);
                // The adapter is pointed at the shared object too; otherwise the list would keep
                // showing the screen's old copy.
                PlaylistAdapter adapter = (PlaylistAdapter) activity.getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }
            // needsInitialLoad is still set when the list was bound before the service: the
            // autoplay check in bindListAdapter runs now, once, and clears it.
            if (activity.needsInitialLoad) {
                activity.bindListAdapter(activity.getListView());
            }
        }
        activity.updateShuffleIndicator(activity.getPlaylistMode());
        activity.updateRepeatIndicator(activity.getRepeatMode());
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        // Android calls this only when the connection is lost, not on unbindService.
        activity.serviceBound = false;
    }
}
