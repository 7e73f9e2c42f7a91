package com.teldelor.devro.tamir01;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binding callback for the playback service. It stores the service in the activity and reconciles
 * the two playlists.
 */
final class AudioServiceConnection implements ServiceConnection {
    final Audio82708 audio;

    AudioServiceConnection(Audio82708 activity) {
        audio = activity;
    }

    public final void onServiceConnected(ComponentName name, IBinder binder) {
        // The cast requires the binder to be a ServiceBinder, so the service must run in the same
        // process.
        ServiceBinder sb = (ServiceBinder) binder;
        audio.audioService = ((AudioService) sb.getService());
        audio.isServiceBound = true;
        audio.updateSeekBar();
        Audio82708.refreshPlayerState();
        // The paused state is restored only after the seek bar and the player state are refreshed.
        if (audio.audioService.getState() == PlaybackState.Paused) {
            Audio82708.restorePausedState(audio);
        }
        if ((audio.playlist != null) && (audio.audioService != null)) {
            Playlist playlist = audio.audioService.getPlaylist();
            // If the service has a non-empty playlist, it replaces the activity's list when
            // shouldSyncWith allows and the adapter is repointed. Otherwise the activity's
            // playlist is pushed to the service.
            if ((playlist != null) && (playlist.size() != 0)) {
                if (audio.playlist.shouldSyncWith(playlist)) {
                    audio.playlist = playlist;
                    audio.audioService.syncPlaylist();
                    audio.audioService
                            .selectIndex(Audio82708.getPendingIndex());
                    Audio82708.getPendingIndex();
                    PlaylistAdapter adapter = (PlaylistAdapter) audio.getListAdapter();
                    if (adapter != null) {
                        adapter.setPlaylist(playlist);
                    }
                }
            } else {
                audio.audioService.setPlaylist(audio.playlist);
                audio.audioService.syncPlaylist();
                audio.audioService
                        .selectIndex(Audio82708.getPendingIndex());
            }
            Audio82708.getPendingIndex();
            // The initial load runs only after the service holds a playlist.
            if (audio.needsInitialLoad) {
                Audio82708.loadInitialPlaylist(audio);
                Audio82708.showInitialStatus(audio);
            }
        }
        // This runs even when the activity has no playlist.
        Audio82708.finishServiceSetup(audio);
    }

    /**
     * Only clears the bound flag; the audioService reference stays set.
     */
    public final void onServiceDisconnected(ComponentName name) {
        audio.isServiceBound = false;
    }
}
