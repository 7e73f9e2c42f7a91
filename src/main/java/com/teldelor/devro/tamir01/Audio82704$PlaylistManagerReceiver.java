/*
 * Reacts to broadcasts from Audio82704_PlaylistManager for an Audio82704 activity. A loaded or
 * expanded playlist is fetched from the manager's static current-playlist holder, given the repeat
 * and shuffle modes read from preferences, matched against the audio service's state through
 * syncServicePlaylist, and then shown in the list and indicators. A failed load starts an
 * expansion, and an expansion error only removes the refresh spinner. Whether the service was
 * playing the old playlist is computed before the activity's playlist field is replaced, since
 * afterwards the comparison would involve the new one.
 */
package com.teldelor.devro.tamir01;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio82704$PlaylistManagerReceiver extends BroadcastReceiver {

    final Audio82704 activity;

    public Audio82704$PlaylistManagerReceiver(Audio82704 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        if ("com.teldelor.devro.tamir01.Audio82704.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // check whether playlists currently match
            boolean currentPlaylistIsPlaying = activity.audioService != null && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSameAs(activity.playlist));

            // The modes come from the activity's stored preferences and overwrite whatever the
            // loaded playlist carried.
            final RepeatMode repeatMode = activity.getRepeatMode();
            final PlaylistMode shuffleMode = activity.getPlaylistMode();

            // Null means the manager holds no playlist; the whole update is skipped and the
            // activity keeps its old one.
            Playlist currentPlaylist = Audio82704_PlaylistManager.getCurrentPlaylist();

            if (currentPlaylist != null) {
                activity.playlist = currentPlaylist;

                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlaylistMode(shuffleMode);

                // Copies the service's current track index and playback state onto the new
                // playlist before the list is rebuilt, so the highlighted row matches what is
                // playing.
                activity.syncServicePlaylist(activity.playlist);

                activity.updateListAdapter(activity.getListView());
                activity.updateShuffleIndicator(activity.getPlaylistMode());
                activity.updateRepeatIndicator(activity.getRepeatMode());

                // Writes the playlist back through the manager, persisting the modes just applied.
                activity.savePlaylist();

                // Also true when the service had no playlist at all, so a service without one is
                // handed this playlist.
                if (currentPlaylistIsPlaying) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refresh();
                }

                activity.updateSeekBar();

                if (activity.audioService != null) {
                    // updateSeekBar does not start progressTimer, so a paused track needs it
                    // started here.
                    if (activity.isPlayingPlaylist() && activity.audioService.getState() == PlaybackState.Paused) {
                        if (activity.progressTimer != null) {
                            activity.progressTimer.start();
                        }
                    }
                }
            }

        } else if ("com.teldelor.devro.tamir01.Audio82704.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // No usable saved playlist, so it is rebuilt from the resource arrays instead.
            activity.expandPlaylist();

        } else if ("com.teldelor.devro.tamir01.Audio82704.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            // check whether playlists currently match
            boolean currentPlaylistIsPlaying = activity.audioService != null && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSameAs(activity.playlist));

            final RepeatMode repeatMode = activity.getRepeatMode();
            final PlaylistMode shuffleMode = activity.getPlaylistMode();

            Playlist currentPlaylist = Audio82704_PlaylistManager.getCurrentPlaylist();

            // Same steps as a load, minus the save and the seek-bar update.
            if (currentPlaylist != null) {
                activity.playlist = currentPlaylist;

                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlaylistMode(shuffleMode);

                activity.syncServicePlaylist(activity.playlist);

                activity.updateListAdapter(activity.getListView());
                activity.updateShuffleIndicator(activity.getPlaylistMode());
                activity.updateRepeatIndicator(activity.getRepeatMode());

                if (currentPlaylistIsPlaying) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refresh();
                }
            }

            // Runs even when no playlist came back, so the spinner does not stay after an
            // expansion reports in.
            activity.hideRefreshProgress();

        } else if ("com.teldelor.devro.tamir01.Audio82704.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {

        } else if ("com.teldelor.devro.tamir01.Audio82704.PlaylistManager.broadcast.ERROR".equals(action)) {
            // Unknown or missing status names become null and are ignored; only ERROR_EXPANDING
            // has an effect.
            String status = intent.getStringExtra("com.teldelor.devro.tamir01.PlaylistManager.extra.STATUS");

            PlaylistStatus playlistStatus = null;
            if (status != null) {
                try {
                    playlistStatus = PlaylistStatus.valueOf(status);
                } catch (IllegalArgumentException e) {
                    playlistStatus = null;
                }
            }

            if (playlistStatus != null) {
                switch (playlistStatus) {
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
