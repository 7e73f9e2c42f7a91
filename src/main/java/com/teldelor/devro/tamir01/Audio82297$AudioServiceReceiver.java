/*
 * Keeps the activity's player controls in step with the audio service's broadcasts, and acts only
 * while isPlaylistActive reports that the service holds the activity's own playlist. A state
 * change sets the play/pause buttons, seek bar, current time and position ticker, then repaints
 * the list. A position change moves the seek bar and time label, and now-playing text or an error
 * message replaces the track title. Every view and helper it touches comes from the activity's
 * package-visible fields, which may be null, so each is checked before use.
 */
package com.teldelor.devro.tamir01;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Audio82297$AudioServiceReceiver extends BroadcastReceiver {
    /**
     * Fixed by the constructor. The activity registers this receiver in onStart and unregisters it
     * in onStop, so the fields read here are only touched while the activity is started.
     */
    final Audio82297 activity;

    public Audio82297$AudioServiceReceiver(Audio82297 activity) { super(); this.activity = activity; }

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        // Broadcasts that arrive while the service holds some other playlist, or while it is
        // unbound, are dropped entirely, including errors and position updates.
        if(activity.isPlaylistActive()) {
            if("com.teldelor.devro.tamir01.broadcast.STATE_CHANGED".equals(action)) {
                String stateText = intent.getStringExtra("com.teldelor.devro.tamir01.extra.STATE");
                int playerType = intent.getIntExtra("com.teldelor.devro.tamir01.extra.PLAYER_TYPE", 0);

                // The STATE extra must hold the exact name of a PlaybackState constant, because
                // Enum.valueOf matches names exactly.
                PlaybackState state = PlaybackState.valueOf(stateText);
                switch(state) {
                    case Playing:
                        // updateSeekBar re-reads duration and position from the service and, while
                        // playing, posts the periodic seek updater. The ticker is stopped and the
                        // current-time label is forced visible so the time shows steadily during
                        // playback.
                        activity.updateSeekBar();
                        activity.updatePlayPauseButtons(true);
                        if(activity.positionTicker != null && activity.timeCurrentView != null) {
                            activity.positionTicker.stop();
                            activity.timeCurrentView.setVisibility(View.VISIBLE);
                        }
                        break;
                    case Paused:
                        activity.updatePlayPauseButtons(false);
                        // Only the paused state starts the ticker. Playing, stopped and preparing
                        // all stop it again.
                        if(activity.positionTicker != null)
                            activity.positionTicker.start();
                        break;
                    case Stopped:
                        // onStop clears the seekBar field, so a stop that arrives before
                        // updateSeekBar has run again looks the view up afresh.
                        if(activity.seekBar == null)
                            activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
                        if(activity.seekBar != null)
                            activity.seekBar.setProgress(0);
                        activity.setCurrentTime("0:00");
                        activity.updatePlayPauseButtons(false);
                        if(activity.positionTicker != null && activity.timeCurrentView != null) {
                            activity.positionTicker.stop();
                            activity.timeCurrentView.setVisibility(View.VISIBLE);
                        }
                        // The title is blanked on stop unless it already reads the no_track
                        // string, so that message is kept in place.
                        if(activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                            activity.setTrackTitle("");
                        }
                        break;
                    case Preparing:
                        // While preparing, the title comes straight from the service rather than
                        // from a NOW_PLAYING_TEXT_CHANGED broadcast, and the position display
                        // resets to the start.
                        if(activity.audioService != null)
                            activity.setTrackTitle(activity.audioService.getNowPlayingText());
                        activity.updatePlayPauseButtons(true);
                        if(activity.positionTicker != null && activity.timeCurrentView != null) {
                            activity.positionTicker.stop();
                            activity.timeCurrentView.setVisibility(View.VISIBLE);
                        }
                        if(activity.seekBar != null)
                            activity.seekBar.setProgress(0);
                        activity.setCurrentTime("0:00");
                        break;
                    default:
                        break;
                }
                // Every state change repaints the list so its rows are redrawn against the
                // service's new state.
                BaseAdapter baseAdapter = (BaseAdapter) activity.getListAdapter();
                if(baseAdapter != null) {
                    baseAdapter.notifyDataSetChanged();
                }
            }
            else if("com.teldelor.devro.tamir01.broadcast.POSITION_CHANGED".equals(action)) {
                if(activity.seekBar != null) {
                    final int seekPosition = intent.getIntExtra("com.teldelor.devro.tamir01.extra.SEEK_POSITION", 0);
                    // The extra is in the same units as the seek bar maximum, which updateSeekBar
                    // sets from the service's duration, and TimeFormatter turns it into the label
                    // text.
                    activity.seekBar.setProgress(seekPosition);
                    activity.setCurrentTime(TimeFormatter.format(seekPosition));
                }
            }
            else if("com.teldelor.devro.tamir01.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String text = intent.getStringExtra("com.teldelor.devro.tamir01.extra.NOW_PLAYING_TEXT");
                // Empty or missing text shows the no_track string. Otherwise, while the service is
                // stopped, any title other than no_track is replaced by an empty string; for
                // example a stopped service sending "Song" while "Old" is shown leaves the title
                // blank.
                if(text == null || text.length() == 0)
                    text = activity.getString(R.string.no_track);
                else if(activity.audioService != null && activity.audioService.getState() == PlaybackState.Stopped) {
                    if(activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track)))
                        text = "";
                }
                activity.setTrackTitle(text);
            }
            else if("com.teldelor.devro.tamir01.broadcast.TRACK_CHANGED".equals(action)) {
            }
            else if("com.teldelor.devro.tamir01.broadcast.ERROR".equals(action)) {
                String message = intent.getStringExtra("com.teldelor.devro.tamir01.extra.ERROR_MESSAGE");
                // An error with no message leaves the current title untouched.
                if(message != null)
                    activity.setTrackTitle(message);
            }
        }
    }
}
