/*
 * Relays playback broadcasts from the audio service to the Audio82708 screen. Each broadcast is
 * dropped unless the service currently holds the activity's playlist, so playback of some other
 * playlist never moves these controls. A state change updates the title, the play/pause buttons,
 * the seek bar and the blinking time, then redraws the list. Position, now-playing text and error
 * broadcasts each update one part of the screen. The activity is given at construction, and the
 * receiver is registered in its onStart.
 */
package com.teldelor.devro.tamir01;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio82708$AudioServiceReceiver extends BroadcastReceiver
{

    final Audio82708 activity;

    public Audio82708$AudioServiceReceiver(Audio82708 audioactivity)
    {
        super();
        activity = audioactivity;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();
        // isPlayingPlaylist is checked again on every broadcast, so once the service switches to
        // another playlist its broadcasts are ignored from then on.
        if(activity.isPlayingPlaylist())
        {
            if("com.teldelor.devro.tamir01.broadcast.STATE_CHANGED".equals(action))
            {
                String stateName = intent.getStringExtra("com.teldelor.devro.tamir01.extra.STATE");
                intent.getIntExtra("com.teldelor.devro.tamir01.extra.PLAYER_TYPE", 0);
                // The STATE extra must hold the exact name of a PlaybackState constant; valueOf
                // throws for a missing or unknown name.
                switch(PlaybackState.valueOf(stateName))
                {
                case Preparing:
                	// While a track prepares, the pause button shows, the time stops blinking, and
                	// the position resets to 0:00 until POSITION_CHANGED arrives.
                	if(activity.audioService != null)
                        activity.setTrackTitle(activity.audioService.getNowPlayingText());
                	activity.updatePlayPauseButtons(true);
                    activity.stopTimeIndicator();
                    if(activity.seekBar != null)
                        activity.seekBar.setProgress(0);
                    activity.setCurrentTime("0:00");
                	break;
               
                case Stopped:
                    activity.resetPosition();
                    activity.updatePlayPauseButtons(false);
                    activity.stopTimeIndicator();
                    // A stopped track clears the title, except when the title already shows the
                    // no-track text, which is then kept.
                    if(activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track)))
                        activity.setTrackTitle("");
                	break;
                // Playing rereads the duration and position through updateSeekBar, while Paused
                // makes the current time blink instead.
                case Playing:
                    activity.updateSeekBar();
                    activity.updatePlayPauseButtons(true);
                    activity.stopTimeIndicator();
                    break;
                case Paused:
                	activity.updatePlayPauseButtons(false);
                    activity.startTimeIndicator();
                    break;
                default:
                    break;
                }
                // Rows are redrawn after every state broadcast so the list can show the new state
                // of the current track.
                BaseAdapter baseadapter = (BaseAdapter)activity.getListAdapter();
                if(baseadapter != null)
                    baseadapter.notifyDataSetChanged();
            } else
            if("com.teldelor.devro.tamir01.broadcast.POSITION_CHANGED".equals(action))
            {
                if(activity.seekBar != null)
                {
                    // The position extra, 0 when absent, feeds both the seek bar progress and the
                    // current time label through TimeFormatter.
                    int position = intent.getIntExtra("com.teldelor.devro.tamir01.extra.SEEK_POSITION", 0);
                    activity.seekBar.setProgress(position);
                    activity.setCurrentTime(TimeFormatter.format(position));
                }
            } else
            if("com.teldelor.devro.tamir01.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
            {
                String nowPlayingText = intent.getStringExtra("com.teldelor.devro.tamir01.extra.NOW_PLAYING_TEXT");               
                // Empty text becomes the no-track string. While the service is stopped, other text
                // is blanked unless the title still shows no-track, which matches the Stopped case
                // above.
                if(nowPlayingText == null || nowPlayingText.length() == 0){
                	nowPlayingText = activity.getString(R.string.no_track);
                }
                else if(activity.audioService != null && activity.audioService.getState() == PlaybackState.Stopped){
                	if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track)))
            		nowPlayingText = "";
                }
                activity.setTrackTitle(nowPlayingText);
            } else
            if(!"com.teldelor.devro.tamir01.broadcast.TRACK_CHANGED".equals(action) && "com.teldelor.devro.tamir01.broadcast.ERROR".equals(action))
            {
                String errorMessage = intent.getStringExtra("com.teldelor.devro.tamir01.extra.ERROR_MESSAGE");
                if(errorMessage != null)
                    activity.setTrackTitle(errorMessage);
            }
        }
    }
}
