package com.teldelor.devro.tamir01;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlayerServiceConnection implements ServiceConnection {
    final Audio82706 audio;

    PlayerServiceConnection(Audio82706 audio82706) {
        this.audio = audio82706;
    }

    public final void onServiceConnected(ComponentName componentname, IBinder ibinder) {
        // The binder must be a ServiceBinder; any other binder throws ClassCastException.
        audio.audioService = (AudioService) ((ServiceBinder) ibinder).getService();
        audio.serviceBound = true;
        audio.refreshPlayerUi();
        Audio82706.refreshPlayback();
        if (audio.audioService.getState() == PlaybackState.Paused) {
            Audio82706.showPausedState(audio);
        }
        if (audio.playlist != null && audio.audioService != null) {
            Playlist playlist = audio.audioService.getPlaylist();
            // The player has no playlist yet, so it is handed this activity's one.
            if (playlist == null || playlist.size() == 0) {
                audio.audioService.setPlaylist(audio.playlist);
                audio.audioService.refresh();
                audio.audioService.setPlaylistId(Audio82706.currentPlaylistId());
            } else {
                // The player already holds a matching playlist. The activity and the adapter adopt
                // the player's instance, so all three share one object. A non-matching player
                // playlist is left alone.
                if (audio.playlist.matches(playlist)) {
                    audio.playlist = playlist;
                    audio.audioService.refresh();
                    audio.audioService.setPlaylistId(Audio82706.currentPlaylistId());
                    Audio82706.currentPlaylistId();
                    PlaylistAdapter adapter = (PlaylistAdapter) audio.getListAdapter();
                    if (adapter != null) {
                        adapter.setPlaylist(playlist);
                    }
                }
            }
            Audio82706.currentPlaylistId();
            // List position restore and pending playback run only on first load.
            if (audio.firstLoad) {
                Audio82706.restoreListPosition(audio);
                Audio82706.startPendingPlayback(audio);
            }
        }
        // Runs on every connection, even when there is no playlist.
        Audio82706.onPlayerConnected(audio);
    }

    public final void onServiceDisconnected(ComponentName componentname) {
        // Only the bound flag is cleared; audioService keeps its reference.
        audio.serviceBound = false;
    }
}
