package com.teldelor.devro.tamir01;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds Audio82666 to the playback service and reconciles the two playlists once the binder
 * arrives.
 */
final class PlaybackServiceConnection22 implements ServiceConnection {

	final Audio82666 activity;

	PlaybackServiceConnection22(final Audio82666 activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onServiceConnected(final ComponentName name, final IBinder binder) {
		activity.audioService = (AudioService) ((ServiceBinder) binder).getService();
		activity.serviceConnected = true;

		activity.updateSeekBar();
		Audio82666.updateBufferBar();
		
		if (activity.audioService.getPlaybackState() == PlaybackState.Paused) {
			activity.updatePausedState();
		}
		
		// If the service holds no playlist, the activity's list is pushed into it. If the service
		// holds a different one, the service's list wins and replaces the activity's.
		if (activity.playlist != null && activity.audioService != null) {
			final Playlist service_playlist = activity.audioService.getPlaylist();

			if (service_playlist == null || service_playlist.size() == 0) {
				// Service has an empty playlist
				activity.audioService.setPlaylist(activity.playlist);
				activity.audioService.applyPlaylist();
				activity.audioService.restoreState(Audio82666.getSavedState());

			} else if (activity.playlist.isDifferentFrom(service_playlist)) {
				// Restore the service playlist to the activity
				activity.playlist = service_playlist;
				activity.audioService.applyPlaylist();
				activity.audioService.restoreState(Audio82666.getSavedState());
				Audio82666.getSavedState();

				// Update the list adapter with the service's playlist
				final PlaylistAdapter adapter = (PlaylistAdapter) activity.getListAdapter();
                if (adapter != null) adapter.setPlaylist(activity.playlist);
			}
			Audio82666.getSavedState();
			// This runs after either branch, so a pending reload is handled even when the
			// playlists already matched.
			if (activity.needsReload) {
				// The playlist was reloaded
				activity.doSaveServiceInit();
				activity.doRestoreInit();
			}
		}
		
		activity.makeCurrentVisible();
	}

	@Override
	public final void onServiceDisconnected(final ComponentName name) {
	    // Only the flag is cleared; audioService keeps its last reference.
	    activity.serviceConnected = false;
	}
}
