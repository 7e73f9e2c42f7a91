/*
 * Installs playlists produced by Audio82711_PlaylistManager into Audio82711. Loaded and expanded
 * playlists are taken from the manager's static current-playlist slot, given the activity's stored
 * repeat and shuffle modes, synced with the audio service and shown in the list. A failed load
 * triggers an expansion, and an expansion error hides the progress indicator.
 */
package com.teldelor.devro.tamir01;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class PlaylistManagerReceiver extends BroadcastReceiver {

    final Audio82711 activity;

    public PlaylistManagerReceiver(final Audio82711 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        String action = intent.getAction();
        if ("com.teldelor.devro.tamir01.Audio82711.PlaylistManager.broadcast.PLAYLIST_LOADED"
                .equals(action)) {
                // Decided before activity.playlist is replaced: the service takes the new list
                // only if it has no playlist or holds the old one.
                boolean serviceTakesPlaylist = activity.audioService != null
                        && (activity.audioService.getPlaylist() == null
                        || activity.audioService.getPlaylist().isSameAs(
                        activity.playlist));
            RepeatMode repeatMode = activity.getRepeatMode();
            PlaylistMode playMode = activity.getPlayMode();
            Playlist arrayPlaylist = Audio82711_PlaylistManager
                    .getCurrentPlaylist();
            if (arrayPlaylist != null) {

                activity.playlist = arrayPlaylist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlaylistMode(playMode);

                activity.applyPlaylist(activity.playlist);
                activity.refreshList(activity.getListView());
                activity.updateIndicators();
                // A loaded playlist is saved straight away, through the same static slot the
                // manager filled.
                activity.savePlaylist();

                if (serviceTakesPlaylist) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refresh();
                }

                activity.updateSeekBar();

                // If the service is paused on this playlist, the time blink starts again, since
                // the new list and seek bar were just rebuilt.
                if (activity.audioService != null
                        && activity.isPlayingPlaylist()
                        && activity.audioService.getState() == PlaybackState.Paused) {
                    activity.startTimeIndicator();
                }

            }
        } else if ("com.teldelor.devro.tamir01.Audio82711.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
                .equals(action)) {
            // When no saved playlist could be loaded, the activity rebuilds it by expansion.
            activity.expandPlaylist();
        } else if ("com.teldelor.devro.tamir01.Audio82711.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
                .equals(action)) {
        boolean serviceTakesPlaylist = activity.audioService != null
                && (activity.audioService.getPlaylist() == null
                || activity.audioService.getPlaylist().isSameAs(
                activity.playlist));
        RepeatMode repeatMode = activity.getRepeatMode();
        PlaylistMode playMode = activity.getPlayMode();
        Playlist arrayPlaylist = Audio82711_PlaylistManager
                .getCurrentPlaylist();
        if (arrayPlaylist != null) {

            activity.playlist = arrayPlaylist;
            activity.playlist.setRepeatMode(repeatMode);
            activity.playlist.setPlaylistMode(playMode);

            activity.applyPlaylist(activity.playlist);
            activity.refreshList(activity.getListView());
            activity.updateIndicators();

            if (serviceTakesPlaylist) {
                activity.audioService.setPlaylist(activity.playlist);
                activity.audioService.refresh();
            }
        }

        // Progress is hidden even when the manager's slot holds no playlist.
        activity.hideRefreshProgress();
        } else if ("com.teldelor.devro.tamir01.Audio82711.PlaylistManager.broadcast.PLAYLIST_SAVED"
                .equals(action)) {
        } else if ("com.teldelor.devro.tamir01.Audio82711.PlaylistManager.broadcast.ERROR"
                .equals(action)) {
        // Only ERROR_EXPANDING acts; a missing or unknown status name is ignored.
        String status = intent
                .getStringExtra("com.teldelor.devro.tamir01.PlaylistManager.extra.STATUS");
        if (status != null) {
            PlaylistStatus error = null;
            try {
                error = PlaylistStatus.valueOf(status);
            } catch (IllegalArgumentException ex) {
                error = null;
            }
            if (error != null) {
                switch (error) {
                    case ERROR_EXPANDING:
                        activity.hideRefreshProgress();
                        break;

                    default:
                        break;
                }
            }
        }
    }

    }
}
