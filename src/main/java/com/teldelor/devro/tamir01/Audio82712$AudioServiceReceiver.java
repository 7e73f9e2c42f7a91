/*
 * Keeps the audio list activity's controls in step with playback broadcasts from the player
 * service. Audio82712 creates and registers it in onStart and unregisters it in onStop, so it only
 * runs while the activity is started. Each action is mapped onto the activity's package-visible
 * helpers: state changes switch the play and pause buttons, the time display and the seek bar;
 * position changes move the seek bar; text changes and errors replace the track title. Every
 * broadcast is ignored unless the service is playing the activity's own playlist.
 */
package com.teldelor.devro.tamir01;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio82712$AudioServiceReceiver extends BroadcastReceiver 
{   
    /**
     * The activity whose views and fields are updated; it is supplied by the constructor and is
     * the only state this receiver holds.
     */
    final Audio82712 activity;
    
    public Audio82712$AudioServiceReceiver(final Audio82712 audioActivity) 
    {
		super();
		activity = audioActivity;
    }

    @Override
    public void onReceive(final Context context, final Intent intent) 
    {
        final String action = intent.getAction();
        final Audio82712 audioActivity = activity;
        
        // isPlayingPlaylist is false when the service is not connected, the activity has no
        // playlist, or the service plays a different list, so those broadcasts change nothing
        // here.
        if (audioActivity.isPlayingPlaylist()) 
        {
            if ("com.teldelor.devro.tamir01.broadcast.STATE_CHANGED".equals(action)) 
            {
                // Handle playback state changes
                final String playbackStateString = intent.getStringExtra("com.teldelor.devro.tamir01.extra.STATE");
                final int playerTypeOrdinal = intent.getIntExtra("com.teldelor.devro.tamir01.extra.PLAYER_TYPE", 0);
                
                // The STATE extra must hold the exact name of a PlaybackState constant, because
                // valueOf throws for any other string.
                final PlaybackState playbackState = PlaybackState.valueOf(playbackStateString);
                switch (playbackState) 
                {
		        // A new track is starting: the title comes from the service, the pause button
		        // shows, blinking stops, and the time resets to 0:00 until POSITION_CHANGED
		        // broadcasts arrive.
		        case Preparing:
		            if (audioActivity.audioService != null) audioActivity.setTrackTitle(audioActivity.audioService.getNowPlayingText());
		            
		            audioActivity.updatePlayButtons(true);
		            audioActivity.showCurrentTime();
		            
		            if (audioActivity.seekBar != null) audioActivity.seekBar.setProgress(0);
		            audioActivity.setCurrentTime("0:00");
		            break;
                // A stop resets the seek bar and shows the play button; the title is cleared only
                // when it shows text other than the no_track string, so that placeholder stays
                // visible.
                case Stopped:
		            audioActivity.resetSeekBar();
		            audioActivity.updatePlayButtons(false);
		            audioActivity.showCurrentTime();
		            
		            if (audioActivity.statusText != null && 
		                !audioActivity.statusText.equals(audioActivity.getString(R.string.no_track))) 
		            {
		                audioActivity.setTrackTitle("");
		            }
		            break;
                case Playing:
		            audioActivity.updateSeekBar();
		            audioActivity.updatePlayButtons(true);
		            audioActivity.showCurrentTime();
		            break;
                // Paused keeps the current position on screen and starts the blink ticker; the
                // Playing or Preparing cases stop it again through showCurrentTime.
                case Paused:
		            audioActivity.updatePlayButtons(false);
		            audioActivity.blinkCurrentTime();
		            break;
		            
				default:
					break;
        		}
                
                // Update the items        
                final BaseAdapter adapter = (BaseAdapter) audioActivity.getListAdapter();
                // Redraws every row so that the playlist rows reflect the new playback state.
                if (adapter != null) adapter.notifyDataSetChanged();
            }
            else if ("com.teldelor.devro.tamir01.broadcast.POSITION_CHANGED".equals(action)) 
            {
                // Handle playback position change
                if (audioActivity.seekBar != null) 
                {
                    // The position uses the same units as the seek bar's maximum, which
                    // updateSeekBar sets from the service's duration; a missing extra gives 0 and
                    // shows 0:00.
                    final int seekPosition = intent.getIntExtra("com.teldelor.devro.tamir01.extra.SEEK_POSITION", 0);
                    
                    audioActivity.seekBar.setProgress(seekPosition);
                    audioActivity.setCurrentTime(TimeFormatter.format(seekPosition));
                }
            }
            else if ("com.teldelor.devro.tamir01.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) 
            {
                // Handle text change - likely a stream show change
                String nowPlayingText = intent.getStringExtra("com.teldelor.devro.tamir01.extra.NOW_PLAYING_TEXT");

                // An empty or missing text falls back to the no_track string. A non-empty text is
                // blanked when the service is stopped and the title already shows real text; for
                // example, a stopped service whose title reads a track name gets an empty title
                // rather than the new text.
                if (nowPlayingText == null || nowPlayingText.length() == 0) 
                {
                    nowPlayingText = audioActivity.getString(R.string.no_track);
                }
                else if (audioActivity.audioService != null && audioActivity.audioService.getState() == PlaybackState.Stopped &&
                            audioActivity.statusText != null && !audioActivity.statusText.equals(audioActivity.getString(R.string.no_track))) 
                {
                    nowPlayingText = "";
                }
                audioActivity.setTrackTitle(nowPlayingText);
            }
            else if ("com.teldelor.devro.tamir01.broadcast.TRACK_CHANGED".equals(action)) 
            {
                // Not currently handled
            }
            else if ("com.teldelor.devro.tamir01.broadcast.ERROR".equals(action)) 
            {
                // Handling error
                final String errorMessage = intent.getStringExtra("com.teldelor.devro.tamir01.extra.ERROR_MESSAGE");

                // A missing message leaves the title untouched; otherwise the error text replaces
                // it.
                if (errorMessage != null) 
                {
                    audioActivity.setTrackTitle(errorMessage);
                }
            }
        }
    }
}
