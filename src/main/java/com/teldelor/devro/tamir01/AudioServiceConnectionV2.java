package com.teldelor.devro.tamir01;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

// ServiceConnection for audio playback service binding.
final class AudioServiceConnection implements ServiceConnection {

    final PlaylistActivityV2 activity;

    AudioServiceConnection(PlaylistActivityV2 outer) {
        this.activity = outer;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        // The cast assumes a ServiceBinder; any other binder throws ClassCastException.
        activity.audioService = (AudioService) ((ServiceBinder) binder).a();
        activity.serviceConnected = true;
        activity.updateSeekBar();
        PlaylistActivityV2.updateNowPlaying();
        if (activity.audioService.u() == PlaybackState.Paused) {
            PlaylistActivityV2.syncPausedState(activity);
        }
        if (activity.playlist != null && activity.audioService != null) {
            // Sync the playlist between the activity and the service
            Playlist playlist = activity.audioService.t();
            // A missing or empty service playlist is filled from the activity's own.
            if (playlist == null || playlist.c() == 0) {
                activity.audioService.a(activity.playlist);
                activity.audioService.b();
                activity.audioService.c(PlaylistActivityV2.getCurrentIndex());
            } else if (activity.playlist.a(playlist)) {
                activity.playlist = playlist;
                activity.audioService.b();
                activity.audioService.c(PlaylistActivityV2.getCurrentIndex());
                PlaylistActivityV2.getCurrentIndex();
                PlaylistAdapter adapter = (PlaylistAdapter) activity.getListAdapter();
                if (adapter != null) {
                    adapter.a(playlist);
                }
            }
            PlaylistActivityV2.getCurrentIndex();
            // needsReload reloads both playlist and cache state.
            if (activity.needsReload) {
                PlaylistActivityV2.reloadPlaylistState(activity);
                PlaylistActivityV2.reloadCacheState(activity);
            }
        }
        PlaylistActivityV2.updatePlaybackUi(activity);
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        // Android calls this only when the connection is lost, not on unbindService.
        activity.serviceConnected = false;
    }
}
