/*
 * Applies the playlist manager service's results to the activity. After a load or an expansion it
 * adopts the manager's current playlist, keeps the repeat and shuffle modes from the activity's
 * preferences, hands the playlist to the audio service when that is appropriate, and refreshes the
 * list and indicators. A failed load starts an expansion instead. The refresh spinner is hidden
 * when an expansion finishes or fails with ERROR_EXPANDING.
 */
package com.teldelor.devro.tamir01;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio82297$PlaylistManagerReceiver extends BroadcastReceiver {
    /**
     * Set once by the constructor. The activity registers this receiver in onStart and unregisters
     * it in onStop.
     */
    final Audio82297 activity;

    public Audio82297$PlaylistManagerReceiver(Audio82297 activity) { super(); this.activity = activity; }

    @Override
    public void onReceive(Context context, Intent intent) {
        boolean transferToService;
        RepeatMode repeatMode;
        PlaylistMode playlistMode;
        Playlist loadedPlaylist;
        final String action = intent.getAction();
        if("com.teldelor.devro.tamir01.Audio82297.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // Computed before activity.playlist is replaced, so it compares the service's playlist
            // with the activity's old one. It is true when the service is bound and has no
            // playlist, or holds the activity's.
            transferToService = (activity.audioService != null && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSameAs(activity.playlist)));
            repeatMode = activity.getRepeatMode();
            playlistMode = activity.getPlaylistMode();
            // The loaded playlist is passed through the manager's static current playlist, not
            // through the intent, which carries only the action.
            loadedPlaylist = Audio82297_PlaylistManager.getCurrentPlaylist();
            if(loadedPlaylist != null) {
                activity.playlist = loadedPlaylist;
                // The modes read from preferences overwrite whatever the loaded file stored, so
                // the user's last shuffle and repeat choice wins.
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlaylistMode(playlistMode);
                Audio82297.applyPlaylist(activity, activity.playlist);
                activity.refreshList(activity.getListView());
                activity.updateShuffleIndicator(activity.getPlaylistMode());
                activity.updateRepeatIndicator(activity.getRepeatMode());
                // Only the load path writes the playlist back through the manager; the expansion
                // path below relies on the SAVE_AFTER_EXPANDING extra that expandPlaylist sends.
                activity.savePlaylist();

                // transfer playlist to service
                if(transferToService) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refresh();
                }

                activity.updateSeekBar();
                // A paused service gets its position ticker restarted, because the new playlist
                // and the refreshed list would otherwise leave the paused display idle.
                if(activity.audioService != null && activity.isPlaylistActive() && activity.audioService.getState() == PlaybackState.Paused) {
                    // restart the paused position display
                    if (activity.positionTicker != null) {
                        activity.positionTicker.start();
                    }
                }
            }
        }
        else if("com.teldelor.devro.tamir01.Audio82297.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // With no saved playlist to load, the playlist is rebuilt from the resource arrays,
            // and the answer comes back as PLAYLIST_EXPANDED.
            activity.expandPlaylist();
        }
        else if("com.teldelor.devro.tamir01.Audio82297.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            transferToService = (activity.audioService != null && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSameAs(activity.playlist)));
            repeatMode = activity.getRepeatMode();
            playlistMode = activity.getPlaylistMode();
            loadedPlaylist = Audio82297_PlaylistManager.getCurrentPlaylist();
            if(loadedPlaylist != null) {
                activity.playlist = loadedPlaylist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlaylistMode(playlistMode);
                Audio82297.applyPlaylist(activity, activity.playlist);
                activity.refreshList(activity.getListView());
                activity.updateShuffleIndicator(activity.getPlaylistMode());
                activity.updateRepeatIndicator(activity.getRepeatMode());

                // transfer playlist to service
                if(transferToService) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refresh();
                }
            }
            // The spinner is hidden even when the manager has no current playlist, so an empty
            // result does not leave it spinning.
            activity.hideRefreshProgress();
        }
        else if("com.teldelor.devro.tamir01.Audio82297.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
        }
        else if("com.teldelor.devro.tamir01.Audio82297.PlaylistManager.broadcast.ERROR".equals(action)) {
            String status = intent.getStringExtra("com.teldelor.devro.tamir01.PlaylistManager.extra.STATUS");
            if(status != null) {
                // The STATUS extra must name a PlaylistStatus constant exactly. Only
                // ERROR_EXPANDING has an effect here, ending the spinner that expandPlaylist
                // started.
                switch(PlaylistStatus.valueOf(status)) {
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
