/*
 * Applies the playlist manager's results to Audio82708. A loaded or expanded playlist is taken
 * from the manager's static current playlist, given the repeat and shuffle modes stored by the
 * activity, synced with the audio service and shown in the list. A failed load starts an expansion
 * instead, and an expansion error only removes the refresh spinner. The activity is given at
 * construction; PLAYLIST_SAVED broadcasts reach onReceive but change nothing.
 */
package com.teldelor.devro.tamir01;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio82708$PlaylistManagerReceiver extends BroadcastReceiver
{

    final Audio82708 activity;

    public Audio82708$PlaylistManagerReceiver(Audio82708 audioactivity)
    {
        super();
        activity = audioactivity;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        boolean serviceTakesPlaylist = true;
        String action = intent.getAction();
        // The loaded playlist replaces the activity's playlist and is saved back, and the seek bar
        // and blinking time follow the service's current state.
        if("com.teldelor.devro.tamir01.Audio82708.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
        {
            // serviceTakesPlaylist is false when the service is unbound or holds another playlist.
            // It is computed against the old activity playlist, before it is replaced below.
            if(activity.audioService == null || activity.audioService.getPlaylist() != null && !activity.audioService.getPlaylist().isSameAs(activity.playlist))
                serviceTakesPlaylist = false;
            // The modes are read from preferences before the swap, so the user's stored choices
            // override whatever modes the loaded playlist carried.
            RepeatMode repeatmode = activity.getRepeatMode();
            PlaylistMode playlistmode = activity.getShuffleMode();
            // getCurrentPlaylist reads the static slot that the manager fills; a null result
            // leaves both the screen and the service untouched.
            Playlist audio82708playlist = Audio82708_PlaylistManager.getCurrentPlaylist();
            if(audio82708playlist != null)
            {
                activity.playlist = audio82708playlist;
                activity.playlist.setRepeatMode(repeatmode);
                activity.playlist.setPlaylistMode(playlistmode);
                activity.syncServicePlaylist(activity.playlist);
                activity.updateListAdapter(activity.getListView());
                activity.updateModeIndicators();
                activity.savePlaylist();
                // serviceTakesPlaylist stays true only if audioService was non-null when it was
                // checked, so audioService is used here without a further test.
                if(serviceTakesPlaylist)
                {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refresh();
                }
                activity.updateSeekBar();
                // Only a paused service that holds this playlist restarts the blinking time.
                if(activity.audioService != null && activity.isPlayingPlaylist() && activity.audioService.getState() == PlaybackState.Paused)
                    activity.startTimeIndicator();
            }
        } else
        if("com.teldelor.devro.tamir01.Audio82708.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
        {
            // With no stored playlist to load, an expansion is requested, and its result arrives
            // later as PLAYLIST_EXPANDED.
            activity.expandPlaylist();
        } else
        if("com.teldelor.devro.tamir01.Audio82708.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
        {
            // This follows the loaded case, but without a save here (expandPlaylist already asks
            // the manager to save after expanding) and without the seek bar update.
            if(activity.audioService == null || activity.audioService.getPlaylist() != null && !activity.audioService.getPlaylist().isSameAs(activity.playlist))
                serviceTakesPlaylist = false;
            RepeatMode repeatmode = activity.getRepeatMode();
            PlaylistMode playlistmode = activity.getShuffleMode();
            Playlist audio82708playlist = Audio82708_PlaylistManager.getCurrentPlaylist();
            if(audio82708playlist != null)
            {
                activity.playlist = audio82708playlist;
                activity.playlist.setRepeatMode(repeatmode);
                activity.playlist.setPlaylistMode(playlistmode);
                activity.syncServicePlaylist(activity.playlist);
                activity.updateListAdapter(activity.getListView());
                activity.updateModeIndicators();
                if(serviceTakesPlaylist)
                {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refresh();
                }
            }
            // The spinner is removed even when the manager holds no playlist.
            activity.hideRefreshProgress();
        } else
        if(!"com.teldelor.devro.tamir01.Audio82708.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action) && "com.teldelor.devro.tamir01.Audio82708.PlaylistManager.broadcast.ERROR".equals(action))
        {
            String status = intent.getStringExtra("com.teldelor.devro.tamir01.PlaylistManager.extra.STATUS");
            if(status != null)
                switch(PlaylistStatus.valueOf(status))
                {
                case ERROR_EXPANDING:
                    activity.hideRefreshProgress();
                    break;

                default:
                    break;
                }
        }
    }
}
