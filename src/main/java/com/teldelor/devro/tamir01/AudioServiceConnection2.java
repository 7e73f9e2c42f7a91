package com.teldelor.devro.tamir01;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the activity to the audio service and, on connect, reconciles the activity playlist with
 * the service playlist.
 */
final class AudioServiceConnection2 implements ServiceConnection
{
	final Audio82708 activity;
	
	AudioServiceConnection2(final Audio82708 activity)
	{
		this.activity = activity;
	}

	// runs in UI thread
	@Override
	public final void onServiceConnected(final ComponentName name, final IBinder service)
	{
		// get audio service
		AudioServiceConnection2.this.activity.audioService = (AudioService)((ServiceBinder)service).getService();

		AudioServiceConnection2.this.activity.isServiceBound = true;
		
		// start progress updater
		AudioServiceConnection2.this.activity.updateSeekBar();


		// if audio service is paused
		if (AudioServiceConnection2.this.activity.audioService.getState() == PlaybackState.Paused)
		{
			// Brings the activity's controls in line with a service that was already paused before
			// binding.
			AudioServiceConnection2.this.activity.startTimeIndicator();
		}
		
		// if existing playlist and audio service exist
		if ((AudioServiceConnection2.this.activity.playlist != null) && (AudioServiceConnection2.this.activity.audioService != null))
		{
			// get the audio service playlist
			final Playlist audioServicePlaylist = AudioServiceConnection2.this.activity.audioService.getPlaylist();
			
			// A service with no playlist or an empty one takes the activity's playlist. Otherwise
			// the service's copy of the same playlist replaces the activity's. Another playlist is
			// left alone.
			if ((audioServicePlaylist == null) || (audioServicePlaylist.size() == 0))
			{
				// if audio service has no playlist

				// update audio service with playlist
				AudioServiceConnection2.this.activity.audioService.setPlaylist(AudioServiceConnection2.this.activity.playlist);
				
				// refresh media player because playlist was updated
				AudioServiceConnection2.this.activity.audioService.refresh();
				AudioServiceConnection2.this.activity.audioService.setResumeRequested(Audio82708.resumeOnConnect);
			}
			else if (AudioServiceConnection2.this.activity.playlist.isSameAs(audioServicePlaylist))
			{
				// if audio service playlist is the activity playlist

				// update activity with audio service playlist
				AudioServiceConnection2.this.activity.playlist = audioServicePlaylist;

				// refresh media player because playlist was updated
				AudioServiceConnection2.this.activity.audioService.refresh();
				AudioServiceConnection2.this.activity.audioService.setResumeRequested(Audio82708.resumeOnConnect);

				// get playlist adapter
				final PlaylistAdapter adapter = (PlaylistAdapter)AudioServiceConnection2.this.activity.getListAdapter();
				
				if (adapter != null)
				{
					// The adapter still holds the old playlist object until it is given the new
					// one.
					adapter.setPlaylist(AudioServiceConnection2.this.activity.playlist);
				}
			}
			
			
			// The first track plays only while the initial load is pending.
			if (AudioServiceConnection2.this.activity.needsInitialLoad)
			{
				// play the first track
				AudioServiceConnection2.this.activity.playFirstTrack();
				
				AudioServiceConnection2.this.activity.needsInitialLoad = false;
			}
		}
		
		// enable audio service dependent controls
		AudioServiceConnection2.this.activity.updateModeIndicators();
	}
	
	// runs in UI thread
	@Override
	public final void onServiceDisconnected(final ComponentName name)
	{
		// prevent using audio service while it's disconnected
		AudioServiceConnection2.this.activity.isServiceBound = false;
	}
}
