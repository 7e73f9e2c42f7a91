/*
 * Applies the playlist manager's results to the audio activity. A loaded or expanded playlist
 * replaces the activity's playlist, and a missing saved playlist triggers an expansion. The end or
 * failure of an expansion hides the refresh spinner. The activity registers it in onStart for five
 * actions. On replacement, the stored shuffle and repeat modes are carried over, and the audio
 * service is switched to the new playlist when it was on the old one.
 */
package com.teldelor.devro.tamir01;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio82619$PlaylistManagerReceiver extends BroadcastReceiver {
	final Audio82619 activity;
	
	
	@Override
	public void onReceive(Context theContext, final Intent theIntent) {
		final String action = theIntent.getAction();
		
		if ("com.teldelor.devro.tamir01.Audio82619.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// wasPlaying must be computed before activity.playlist is replaced. It is true when
			// the service is bound and either has no playlist or plays the old one; in that case
			// the service is handed the new playlist below.
			boolean wasPlaying = activity.audioService != null &&
								 (activity.audioService.getPlaylist() == null ||
								  activity.audioService.getPlaylist().isSameAs(activity.playlist));
			// Modes are read from preferences before the swap, so the fresh playlist gets the
			// user's stored shuffle and repeat settings before the service sees it.
			final RepeatMode repeatMode = activity.getRepeatMode();
			final PlaylistMode playlistMode = activity.getPlaylistMode();
			
			final Playlist newPlaylist = Audio82619_PlaylistManager.getCurrentPlaylist();
			
			if (newPlaylist != null) {
				activity.playlist = newPlaylist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlaylistMode(playlistMode);
				Audio82619.syncServicePlaylist(activity, activity.playlist);
				Audio82619.refreshListView(activity, activity.getListView());
				Audio82619.updateIndicators(activity);
				// Only the loaded path saves here; expandPlaylist already sends the manager
				// SAVE_AFTER_EXPANDING set to true.
				activity.savePlaylist();
				
				if (wasPlaying) {
	            	activity.audioService.setPlaylist(activity.playlist);
	            	activity.audioService.refresh();
				}
				
				activity.updateSeekBar();
				
				// After a reload while the service is paused on this playlist, the time blink is
				// restarted here, since updateSeekBar does not start it.
				if (activity.audioService != null && activity.isPlayingThisPlaylist()) {
					if (activity.audioService.getState() == PlaybackState.Paused) {
						Audio82619.startTimeBlink(activity);
					}
				}
			}
		}
		else if ("com.teldelor.devro.tamir01.Audio82619.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			// With no saved playlist to load, the playlist is rebuilt. expandPlaylist shows the
			// spinner, and the manager answers with PLAYLIST_EXPANDED or ERROR.
			activity.expandPlaylist();
		}
		else if ("com.teldelor.devro.tamir01.Audio82619.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			boolean wasPlaying = activity.audioService != null &&
								 (activity.audioService.getPlaylist() == null ||
								  activity.audioService.getPlaylist().isSameAs(activity.playlist));
			final RepeatMode repeatMode = activity.getRepeatMode();
			final PlaylistMode playlistMode = activity.getPlaylistMode();
			final Playlist newPlaylist = Audio82619_PlaylistManager.getCurrentPlaylist();
			
			if (newPlaylist != null) {
				activity.playlist = newPlaylist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlaylistMode(playlistMode);
				Audio82619.syncServicePlaylist(activity, activity.playlist);
				Audio82619.refreshListView(activity, activity.getListView());
				Audio82619.updateIndicators(activity);
				
				if (wasPlaying) {
	            	activity.audioService.setPlaylist(activity.playlist);
	            	activity.audioService.refresh();
				}
			}
			
			// The spinner is hidden even when getCurrentPlaylist returned null.
			activity.hideRefreshProgress();
		}
		else if ("com.teldelor.devro.tamir01.Audio82619.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
			// Nothing to do once the playlist is saved.
		}
		else if ("com.teldelor.devro.tamir01.Audio82619.PlaylistManager.broadcast.ERROR".equals(action)) {
			final String statusName = theIntent.getStringExtra("com.teldelor.devro.tamir01.PlaylistManager.extra.STATUS");
			
			if (statusName != null) {
				// Only ERROR_EXPANDING needs action here; valueOf throws for a status name that is
				// not a PlaylistStatus constant.
				PlaylistStatus status = PlaylistStatus.valueOf(statusName);
				
				switch (status) {
					case ERROR_EXPANDING: activity.hideRefreshProgress();
										  break;
										  
					default:			  break;
				}
			}
		}
    }

    
	public Audio82619$PlaylistManagerReceiver(final Audio82619 theActivity) {
		super();
		activity = theActivity;
	}
}
