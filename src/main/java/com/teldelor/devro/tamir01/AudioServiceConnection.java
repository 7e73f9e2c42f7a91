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
        // The paused state is restored only after the seek bar is refreshed.
        if (audio.audioService.getState() == PlaybackState.Paused) {
            audio.startTimeIndicator();
        }
        if ((audio.playlist != null) && (audio.audioService != null)) {
            Playlist playlist = audio.audioService.getPlaylist();
            // If the service has a non-empty playlist, it replaces the activity's list when it is
            // the same playlist and the adapter is repointed. Otherwise the activity's playlist is
            // pushed to the service.
            if ((playlist != null) && (playlist.size() != 0)) {
                if (audio.playlist.isSameAs(playlist)) {
                    audio.playlist = playlist;
                    audio.audioService.refresh();
                    audio.audioService.setResumeRequested(Audio82708.resumeOnConnect);
                    PlaylistAdapter adapter = (PlaylistAdapter) audio.getListAdapter();
                    if (adapter != null) {
                        adapter.setPlaylist(playlist);
                    }
                }
            } else {
                audio.audioService.setPlaylist(audio.playlist);
                audio.audioService.refresh();
                audio.audioService.setResumeRequested(Audio82708.resumeOnConnect);
            }
            // The initial load runs only after the service holds a playlist.
            if (audio.needsInitialLoad) {
                audio.playFirstTrack();
                audio.needsInitialLoad = false;
            }
        }
        // This runs even when the activity has no playlist.
        audio.updateModeIndicators();
    }

    /**
     * Only clears the bound flag; the audioService reference stays set.
     */
    public final void onServiceDisconnected(ComponentName name) {
        audio.isServiceBound = false;
    }
}
