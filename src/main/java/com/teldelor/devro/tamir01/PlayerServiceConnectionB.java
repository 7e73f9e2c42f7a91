package com.teldelor.devro.tamir01;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlayerServiceConnectionB implements ServiceConnection {
    final Audio82707 audio;

    PlayerServiceConnectionB(Audio82707 audio82707) {
        this.audio = audio82707;
    }

    public final void onServiceConnected(ComponentName componentname, IBinder ibinder) {
        // A binder that is not a ServiceBinder throws ClassCastException here.
        audio.audioService = (AudioService) ((ServiceBinder) ibinder).getService();
        audio.serviceBound = true;
        audio.updateSeekBar();
        Audio82707.refreshPlayback();
        if (audio.audioService.getState() == PlaybackState.Paused) {
            Audio82707.showPausedState(audio);
        }
        if (audio.playlist != null && audio.audioService != null) {
            Playlist playlist = audio.audioService.getPlaylist();
            // The player has no playlist, so it takes this activity's playlist.
            if (playlist == null || playlist.size() == 0) {
                audio.audioService.setPlaylist(audio.playlist);
                audio.audioService.refresh();
                audio.audioService.setPlaylistId(Audio82707.currentPlaylistId());
            } else {
                // On a match, the activity and the adapter switch to the player's playlist
                // instance, so all three share one object. A non-matching player playlist is left
                // untouched.
                if (audio.playlist.matches(playlist)) {
                    audio.playlist = playlist;
                    audio.audioService.refresh();
                    audio.audioService.setPlaylistId(Audio82707.currentPlaylistId());
                    Audio82707.currentPlaylistId();
                    PlaylistAdapter adapter = (PlaylistAdapter) audio.getListAdapter();
                    if (adapter != null) {
                        adapter.setPlaylist(playlist);
                    }
                }
            }
            Audio82707.currentPlaylistId();
            // Position restore and pending playback happen only on first load.
            if (audio.firstLoad) {
                Audio82707.restoreListPosition(audio);
                Audio82707.startPendingPlayback(audio);
            }
        }
        // Called on every connection, with or without a playlist.
        Audio82707.onPlayerConnected(audio);
    }

    public final void onServiceDisconnected(ComponentName componentname) {
        // Clears only the bound flag; audioService still holds its reference.
        audio.serviceBound = false;
    }
}
