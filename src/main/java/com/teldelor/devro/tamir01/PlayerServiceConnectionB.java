/*
 * Connects Audio82708 to the player service and merges playlists: an empty service takes the
 * activity's playlist, a matching one replaces the activity's instance, and the first track plays
 * once. Seek bar, time indicator and mode indicators are synced from the service.
 */
package com.teldelor.devro.tamir01;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlayerServiceConnectionB implements ServiceConnection {
    final Audio82708 audio;

    PlayerServiceConnectionB(Audio82708 audio82708) {
        this.audio = audio82708;
    }

    public final void onServiceConnected(ComponentName componentname, IBinder ibinder) {
        audio.audioService = (AudioService) ((ServiceBinder) ibinder).getService();
        audio.isServiceBound = true;
        audio.updateSeekBar();
        // Only the Paused state starts the time indicator here; others leave it as it is.
        if (audio.audioService.getState() == PlaybackState.Paused) {
            audio.startTimeIndicator();
        }
        // With audioService just set, only a null activity playlist skips the merge.
        if (audio.playlist != null && audio.audioService != null) {
            Playlist playlist = audio.audioService.getPlaylist();
            // A missing or empty service playlist is filled from the activity, with resume driven
            // by the static resumeOnConnect flag.
            if (playlist == null || playlist.size() == 0) {
                audio.audioService.setPlaylist(audio.playlist);
                audio.audioService.refresh();
                audio.audioService.setResumeRequested(Audio82708.resumeOnConnect);
            } else {
                // When both describe the same list, the activity and adapter adopt the service's
                // object; a different non-empty service playlist is left alone.
                if (audio.playlist.isSameAs(playlist)) {
                    audio.playlist = playlist;
                    audio.audioService.refresh();
                    audio.audioService.setResumeRequested(Audio82708.resumeOnConnect);
                    PlaylistAdapter adapter = (PlaylistAdapter) audio.getListAdapter();
                    if (adapter != null) {
                        adapter.setPlaylist(playlist);
                    }
                }
            }
            // The first track plays only on first load.
            if (audio.needsInitialLoad) {
                audio.playFirstTrack();
                // Clearing needsInitialLoad stops a later reconnect from replaying the first
                // track.
                audio.needsInitialLoad = false;
            }
        }
        // Indicators update even when there is no playlist.
        audio.updateModeIndicators();
    }

    public final void onServiceDisconnected(ComponentName componentname) {
        // The service reference is kept; only the bound flag changes.
        audio.isServiceBound = false;
    }
}
