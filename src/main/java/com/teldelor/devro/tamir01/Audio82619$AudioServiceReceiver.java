/*
 * Updates the audio activity's title, seek bar, play and pause buttons, and list from the audio
 * service's broadcasts. The activity constructs it with itself and registers it in onStart for
 * five actions. Every broadcast is ignored unless the service is playing the activity's own
 * playlist. State changes switch on the PlaybackState named in the intent, and position changes
 * move the seek bar and the time text. Now-playing text and error broadcasts replace the track
 * title.
 */
package com.teldelor.devro.tamir01;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio82619$AudioServiceReceiver extends BroadcastReceiver {
	final Audio82619 activity;
	
	
	public Audio82619$AudioServiceReceiver(final Audio82619 theActivity) {
		activity = theActivity;
	}


	@Override
	public void onReceive(Context theContext, final Intent theIntent) {
		final String action = theIntent.getAction();
		
		// isPlayingThisPlaylist is false while the service is unbound or the activity has no
		// playlist, so broadcasts that arrive then change nothing on screen.
		if (activity.isPlayingThisPlaylist()) {
			if ("com.teldelor.devro.tamir01.broadcast.STATE_CHANGED".equals(action)) {
				final String stateName = theIntent.getStringExtra("com.teldelor.devro.tamir01.extra.STATE");
				theIntent.getIntExtra("com.teldelor.devro.tamir01.extra.PLAYER_TYPE", 0);
				
				// valueOf needs an exact PlaybackState constant name; a missing or unknown STATE
				// extra makes it throw rather than reach the default branch.
				switch (PlaybackState.valueOf(stateName)) {
					// Preparing shows the pause button and zeroes the seek bar and time before the
					// new track reports any position.
					case Preparing:	if (activity.audioService != null) activity.setTrackTitle(activity.audioService.getNowPlayingText());
									Audio82619.showPlayPauseButtons(activity, true);
									Audio82619.stopTimeBlink(activity);
									if (activity.seekBar != null) activity.seekBar.setProgress(0);
									Audio82619.showCurrentTime(activity, "0:00");
									break;
									
					case Stopped:	Audio82619.resetSeekBar(activity);
									Audio82619.showPlayPauseButtons(activity, false);
									Audio82619.stopTimeBlink(activity);
									
									// The title is blanked only when it is not already the
									// no_track text, so a stopped player with no track keeps that
									// message.
									if (activity.statusText != null && ! activity.statusText.equals(activity.getString(R.string.no_track))) {
										activity.setTrackTitle("");
									}
									
									break;
									
					case Playing:	activity.updateSeekBar();
									Audio82619.showPlayPauseButtons(activity, true);
									Audio82619.stopTimeBlink(activity);
									break;
									
					// Only Paused starts the ticker for the current time; Preparing, Stopped and
					// Playing all stop it.
					case Paused:	Audio82619.showPlayPauseButtons(activity, false);
									Audio82619.startTimeBlink(activity);
									break;
									
					default:		break;
				}
				
				// The list is redrawn after every state broadcast, whatever the state, so its rows
				// can reflect the new playback state.
				final BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
				
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
			else if ("com.teldelor.devro.tamir01.broadcast.POSITION_CHANGED".equals(action)) {
				if (activity.seekBar != null) {
					// The position uses the same units as the seek bar maximum, which
					// updateSeekBar takes from the service duration; a missing extra gives 0.
					int position = theIntent.getIntExtra("com.teldelor.devro.tamir01.extra.SEEK_POSITION", 0);
					activity.seekBar.setProgress(position);
					Audio82619.showCurrentTime(activity, Audio82619.formatTime(position));
				}
			}
			else if ("com.teldelor.devro.tamir01.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				String nowPlayingText = theIntent.getStringExtra("com.teldelor.devro.tamir01.extra.NOW_PLAYING_TEXT");
				
				// Null or empty text shows no_track. Non-empty text becomes an empty title while
				// the service is stopped, unless the title already reads no_track.
				if (nowPlayingText == null || nowPlayingText.length() == 0) {
					nowPlayingText = activity.getString(R.string.no_track);
				}
				else if (activity.audioService != null && activity.audioService.getState() == PlaybackState.Stopped) {
					if (activity.statusText != null && ! activity.statusText.equals(activity.getString(R.string.no_track))) {
						nowPlayingText = "";
					}
				}
				
				activity.setTrackTitle(nowPlayingText);
			}
			else if ("com.teldelor.devro.tamir01.broadcast.TRACK_CHANGED".equals(action)) {
				// Nothing to do for track changes.
			}
			else if ("com.teldelor.devro.tamir01.broadcast.ERROR".equals(action)) {
				final String errorMessage = theIntent.getStringExtra("com.teldelor.devro.tamir01.extra.ERROR_MESSAGE");
				
				// A broadcast without ERROR_MESSAGE leaves the title unchanged.
				if (errorMessage != null) {
					activity.setTrackTitle(errorMessage);
				}
			}
		}
	}
}
