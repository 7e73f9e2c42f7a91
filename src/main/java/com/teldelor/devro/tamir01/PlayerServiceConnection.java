/*
 * On bind, stores the player service and reconciles playlists: the service takes the activity's
 * playlist when it has none, or the activity adopts the service's matching instance, and the first
 * track starts once. It also syncs the seek bar, the progress ticker and the shuffle and repeat
 * indicators with the service.
 */
package com.teldelor.devro.tamir01;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlayerServiceConnection implements ServiceConnection {
    final Audio82705 audio;

    PlayerServiceConnection(Audio82705 audio82705) {
        this.audio = audio82705;
    }

    public final void onServiceConnected(ComponentName componentname, IBinder ibinder) {
        audio.audioService = (AudioService) ((ServiceBinder) ibinder).getService();
        audio.serviceBound = true;
        audio.updateSeekBar();
        // Other playback states leave progressTicker untouched here.
        if (audio.audioService.getState() == PlaybackState.Paused) {
            audio.progressTicker.start();
        }
        // audioService was just assigned, so in practice only a null activity playlist skips
        // reconciliation.
        if (audio.playlist != null && audio.audioService != null) {
            Playlist playlist = audio.audioService.getPlaylist();
            // A missing or empty service playlist is replaced by the activity's, and resume
            // follows the static sResumeOnConnect flag.
            if (playlist == null || playlist.size() == 0) {
                audio.audioService.setPlaylist(audio.playlist);
                audio.audioService.refresh();
                audio.audioService.setResumeRequested(Audio82705.sResumeOnConnect);
            } else {
                // For the same list, the activity and adapter switch to the service's instance so
                // both sides share one object; a different non-empty service playlist is left
                // untouched.
                if (audio.playlist.isSameAs(playlist)) {
                    audio.playlist = playlist;
                    audio.audioService.refresh();
                    audio.audioService.setResumeRequested(Audio82705.sResumeOnConnect);
                    PlaylistAdapter adapter = (PlaylistAdapter) audio.getListAdapter();
                    if (adapter != null) {
                        adapter.setPlaylist(playlist);
                    }
                }
            }
            // The first track is played only on first load.
            if (audio.firstLoad) {
                audio.playTrack(0);
                // Clearing firstLoad keeps later reconnects from restarting the first track.
                audio.firstLoad = false;
            }
        }
        // The indicators refresh whether or not a playlist exists.
        audio.updateShuffleIndicator(audio.getPlaylistMode());
        audio.updateRepeatIndicator(audio.getRepeatMode());
    }

    public final void onServiceDisconnected(ComponentName componentname) {
        // audioService keeps its last reference; only the bound flag is cleared.
        audio.serviceBound = false;
    }
}
