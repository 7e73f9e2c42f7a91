/*
 * Applies playlist manager results to the audio list activity. After a load or an expansion it
 * takes the manager's current playlist, gives it the stored shuffle and repeat modes, and installs
 * it in the activity, the list adapter and, where the service was playing the old list or had
 * none, the player service. A failed load triggers an expansion, and a finished or failed
 * expansion hides the progress spinner. Audio82712 registers it in onStart and unregisters it in
 * onStop.
 */
package com.teldelor.devro.tamir01;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio82712$PlaylistManagerReceiver extends BroadcastReceiver 
{   
    /**
     * The activity that receives the new playlist and whose helpers do the UI work; it is set once
     * by the constructor.
     */
    final Audio82712 activity;
    
    public Audio82712$PlaylistManagerReceiver(final Audio82712 audioActivity) 
    {
		super();
		activity = audioActivity;
    }
    
    @Override
    public void onReceive(final Context context, final Intent intent) 
    {
        final String action = intent.getAction();
        
        final Audio82712 audioActivity = activity;
        
		// The comparison below has to run before the activity's playlist field is replaced, since
		// it decides whether the service should follow the change.
		if ("com.teldelor.devro.tamir01.Audio82712.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) 
		{
			boolean syncService = false;
			if (audioActivity.audioService != null) 
			{
				Playlist playlist = audioActivity.audioService.getPlaylist();
				// Compared against the old playlist before it is replaced; a service without a
				// playlist is given the new one too.
				syncService = playlist != null ? playlist.isSameAs(audioActivity.playlist) : true;
			}
			
			// Apply preserved modes
			RepeatMode repeatMode = audioActivity.getRepeatMode(); 
			PlaylistMode playlistMode = audioActivity.getPlaylistMode();
			
			// The manager's current playlist is the result of the load; when it is null the
			// activity keeps its old playlist and nothing else in this branch runs.
			Playlist newPlaylist = Audio82712_PlaylistManager.getCurrentPlaylist();

			if (newPlaylist != null) 
			{
        		audioActivity.playlist = newPlaylist;

	        	// Quickly activate the new playlist while we fiddle with other stuff
				audioActivity.playlist.setRepeatMode(repeatMode);
				audioActivity.playlist.setPlaylistMode(playlistMode);
				
				// The field was assigned just above, so replaceServicePlaylist sees the activity's
				// playlist and the new one as the same object and carries over the service's
				// current track.
				Audio82712.replaceServicePlaylist(audioActivity, audioActivity.playlist);
        		
		        // The adapter gets the new playlist and the saved scroll position; on the first
		        // load this can also start autoplay.
		        audioActivity.refreshListAdapter(audioActivity.getListView());
		        
                audioActivity.updateModeIcons();
    	        
    	        // The loaded playlist is written back so that the modes applied above are stored
    	        // with it.
    	        audioActivity.savePlaylist();
    	        
				if (syncService) 
				{
					// audioService is non-null whenever syncService is true.
					audioActivity.audioService.setPlaylist(audioActivity.playlist);
		            audioActivity.audioService.refresh();
				}	                	 				
				
	            // Restart updates
	            audioActivity.updateSeekBar();
	            // The seek bar updates restart for the new list, and a paused service restarts the
	            // blinking time as well.
	            if (audioActivity.audioService != null && audioActivity.isPlayingPlaylist()) 
	            {
	            	if (audioActivity.audioService.getState() == PlaybackState.Paused) 
	            	{
		            	audioActivity.blinkCurrentTime();	
	            	}
	            }
			}
		}
		else if ("com.teldelor.devro.tamir01.Audio82712.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) 
		{
	        // Expanding rebuilds the playlist from the track resource arrays; its result comes
	        // back as PLAYLIST_EXPANDED or as an ERROR with the ERROR_EXPANDING status.
	        audioActivity.expandPlaylist();
		}
		else if ("com.teldelor.devro.tamir01.Audio82712.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) 
		{
			// This branch follows the same steps as PLAYLIST_LOADED but does not save, because
			// expandPlaylist asks the manager to save after expanding, and it does not restart the
			// seek bar.
			boolean syncService = false;
			if (audioActivity.audioService != null) 
			{
				Playlist playlist = audioActivity.audioService.getPlaylist();
				syncService = playlist != null ? playlist.isSameAs(audioActivity.playlist) : true;
			}
			
			// Apply preserved modes
			RepeatMode repeatMode = audioActivity.getRepeatMode(); 
			PlaylistMode playlistMode = audioActivity.getPlaylistMode();
			
			Playlist newPlaylist = Audio82712_PlaylistManager.getCurrentPlaylist();

			if (newPlaylist != null) 
			{
	        	audioActivity.playlist = newPlaylist;
	        	
	        	// Quickly activate the new playlist while we fiddle with other stuff
				audioActivity.playlist.setRepeatMode(repeatMode);
				audioActivity.playlist.setPlaylistMode(playlistMode);	
				
				Audio82712.replaceServicePlaylist(audioActivity, audioActivity.playlist);
	        			        		
		        audioActivity.refreshListAdapter(audioActivity.getListView());

		        audioActivity.updateModeIcons();
		        
				if (syncService) 
				{
					audioActivity.audioService.setPlaylist(audioActivity.playlist);
		            audioActivity.audioService.refresh();
				}	  	            		
			}
			
			// The spinner is hidden even when no playlist came back, so a failed expansion does
			// not leave it running.
			audioActivity.hideProgress();
		}
		else if ("com.teldelor.devro.tamir01.Audio82712.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) 
		{
			// Nothing to do once the playlist is saved
		}
		else if ("com.teldelor.devro.tamir01.Audio82712.PlaylistManager.broadcast.ERROR".equals(action)) 
		{
			// A missing status ignores the error. Otherwise the string must name a PlaylistStatus
			// constant, because valueOf throws for any other text.
			String playlistStatusStr = intent.getStringExtra("com.teldelor.devro.tamir01.PlaylistManager.extra.STATUS"); 
			if (playlistStatusStr != null) 
			{
				// Only ERROR_EXPANDING needs handling: it stops the spinner that expandPlaylist
				// started. Other statuses change nothing.
				PlaylistStatus playlistStatus = PlaylistStatus.valueOf(playlistStatusStr);
				
				switch (playlistStatus) 
				{
				case ERROR_EXPANDING:
			        audioActivity.hideProgress();
					break;
				default:
					break;				
				}
			}
		}
    }
}
