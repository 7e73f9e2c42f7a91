package com.teldelor.devro.tamir01;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds Audio82619 to the playback service and reconciles the two playlists once the binder
 * arrives.
 */
final class PlaybackServiceConnection2 implements ServiceConnection {

	final Audio82619 activity;

	PlaybackServiceConnection2(final Audio82619 activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onServiceConnected(final ComponentName name, final IBinder binder) {
		activity.audioService = (AudioService) ((ServiceBinder) binder).getService();
		activity.serviceConnected = true;

		activity.updateSeekBar();
		
		if (activity.audioService.getState() == PlaybackState.Paused) {
			Audio82619.startTimeBlink(activity);
		}
		
		// If the service holds no playlist, the activity's list is pushed into it. If the service
		// holds the same one, the service's copy replaces the activity's. Any other list is left
		// as the service holds it.
		if (activity.playlist != null && activity.audioService != null) {
			final Playlist service_playlist = activity.audioService.getPlaylist();

			if (service_playlist == null || service_playlist.size() == 0) {
				// Service has an empty playlist
				activity.audioService.setPlaylist(activity.playlist);
				activity.audioService.refresh();
				activity.audioService.setResumeRequested(Audio82619.resumeOnConnect);

			} else if (activity.playlist.isSameAs(service_playlist)) {
				// Restore the service playlist to the activity
				activity.playlist = service_playlist;
				activity.audioService.refresh();
				activity.audioService.setResumeRequested(Audio82619.resumeOnConnect);

				// Update the list adapter with the service's playlist
				final PlaylistAdapter adapter = (PlaylistAdapter) activity.getListAdapter();
                if (adapter != null) adapter.setPlaylist(activity.playlist);
			}
			// This runs after either branch, so a pending reload is handled even when the
			// playlists already matched.
			if (activity.firstLoad) {
				// First connection after a fresh start
				Audio82619.playFirstTrack(activity);
				Audio82619.clearFirstLoad(activity);
			}
		}
		
		Audio82619.updateIndicators(activity);
	}

	@Override
	public final void onServiceDisconnected(final ComponentName name) {
	    // Only the flag is cleared; audioService keeps its last reference.
	    activity.serviceConnected = false;
	}
}
