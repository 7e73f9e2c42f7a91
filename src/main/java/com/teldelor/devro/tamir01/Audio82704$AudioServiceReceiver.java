/*
 * Turns broadcasts from the audio playback service into screen updates on an Audio82704 activity,
 * writing straight to its package-visible fields and calling its helper methods. onReceive
 * switches on the intent action, but only while isPlayingPlaylist reports that the activity's
 * playlist is the one the service holds; otherwise every broadcast is dropped. A STATE_CHANGED
 * action is parsed into a PlaybackState that drives the play and pause buttons, seek bar, time
 * labels and progressTimer, and then the list adapter is told to redraw. Position, now-playing
 * text and error broadcasts each update one part of the screen.
 */
package com.teldelor.devro.tamir01;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Audio82704$AudioServiceReceiver extends BroadcastReceiver {

    /**
     * Set once by the constructor; the receiver keeps no other state of its own.
     */
    final Audio82704 activity;

    public Audio82704$AudioServiceReceiver(Audio82704 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        // The gate also covers ERROR and text broadcasts, so messages about a playlist this screen
        // is not showing never reach its title.
        if (activity.isPlayingPlaylist()) {
            if ("com.teldelor.devro.tamir01.broadcast.STATE_CHANGED".equals(action)) {
                String state = intent.getStringExtra("com.teldelor.devro.tamir01.extra.STATE");
                int playerType = intent.getIntExtra("com.teldelor.devro.tamir01.extra.PLAYER_TYPE", 0);

                // A missing or unrecognised state returns here, before the adapter refresh at the
                // end of this branch.
                PlaybackState playbackState = parsePlaybackState(state);
                if (playbackState == null) {
                    return;
                }
                switch (playbackState) {
                // Preparing resets the display for a new track: title from the service, pause
                // button showing, timer stopped, seek bar and current time back to 0:00.
                case Preparing:
                    if (activity.audioService != null) {
                        activity.setTrackTitle(activity.audioService.getNowPlayingText());
                    }

                    // True shows pause and hides play, because isPlayingPlaylist already held at
                    // the gate above.
                    activity.updatePlayPauseButtons(true);

                    if (activity.progressTimer != null && activity.timeCurrent != null) {
                        activity.progressTimer.stop();
                        // The time label is shown again once the timer stops.
                        activity.timeCurrent.setVisibility(View.VISIBLE);
                    }

                    if (activity.seekBar != null) {
                        activity.seekBar.setProgress(0);
                    }
                    activity.setCurrentTime("0:00");
                    break;

                case Playing:
                    // updateSeekBar reloads maximum, position and total time from the service and
                    // schedules the next position update.
                    activity.updateSeekBar();
                    activity.updatePlayPauseButtons(true);

                    if (activity.progressTimer != null && activity.timeCurrent != null) {
                        activity.progressTimer.stop();
                        activity.timeCurrent.setVisibility(View.VISIBLE);
                    }
                    break;

                case Paused:
                    activity.updatePlayPauseButtons(false);
                    // progressTimer runs only in the paused state; Preparing, Playing and Stopped
                    // each stop it and force the time label visible again.
                    if (activity.progressTimer != null) {
                        activity.progressTimer.start();
                    }
                    break;

                case Stopped:
                    // onStop sets seekBar to null, so it is looked up again before being reset.
                    if (activity.seekBar == null) {
                        activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
                    }
                    if (activity.seekBar != null) {
                        activity.seekBar.setProgress(0);
                    }
                    activity.setCurrentTime("0:00");
                    activity.updatePlayPauseButtons(false);

                    if (activity.progressTimer != null && activity.timeCurrent != null) {
                        activity.progressTimer.stop();
                        activity.timeCurrent.setVisibility(View.VISIBLE);
                    }

                    // Clears the title unless it currently reads the no-track string, which is
                    // left in place.
                    if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                        activity.setTrackTitle("");
                    }
                    break;

                default:
                    break;
                }

                // Reached for every parsed state, including ones that fall to default, so the rows
                // redraw after each state change.
                BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }

            } else if ("com.teldelor.devro.tamir01.broadcast.POSITION_CHANGED".equals(action)) {
                if (activity.seekBar != null) {
                    // A missing extra gives 0, which rewinds the bar and shows the formatted zero
                    // time; with no seekBar the time label is left alone too.
                    int position = intent.getIntExtra("com.teldelor.devro.tamir01.extra.SEEK_POSITION", 0);

                    activity.seekBar.setProgress(position);
                    activity.setCurrentTime(TimeFormatter.format(position));
                }

            } else if ("com.teldelor.devro.tamir01.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String nowPlayingText = intent.getStringExtra("com.teldelor.devro.tamir01.extra.NOW_PLAYING_TEXT");

                // Empty or missing text becomes the no-track string; real text is blanked instead
                // when the service reports Stopped and the title shows something other than
                // no-track.
                if (nowPlayingText == null || nowPlayingText.length() == 0) {
                    nowPlayingText = activity.getString(R.string.no_track);

                } else if (activity.audioService != null && activity.audioService.getState() == PlaybackState.Stopped) {
                    if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                        nowPlayingText = "";
                    }
                }

                activity.setTrackTitle(nowPlayingText);

            } else if ("com.teldelor.devro.tamir01.broadcast.TRACK_CHANGED".equals(action)) {

            } else if ("com.teldelor.devro.tamir01.broadcast.ERROR".equals(action)) {
                String errorMessage = intent.getStringExtra("com.teldelor.devro.tamir01.extra.ERROR_MESSAGE");

                // A null message leaves the current title unchanged.
                if (errorMessage != null) {
                    activity.setTrackTitle(errorMessage);
                }
            }
        }
    }

    /**
     * PlaybackState.valueOf is case-sensitive and needs an exact constant name, so a differently
     * cased string such as "playing" yields null, just like a null state.
     */
    private static PlaybackState parsePlaybackState(String state) {
        if (state == null) {
            return null;
        }
        try {
            return PlaybackState.valueOf(state);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
