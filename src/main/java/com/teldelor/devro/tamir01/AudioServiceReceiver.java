/*
 * Relays AudioService broadcasts into Audio82711's playback controls. Audio82711.onStart registers
 * it for the state, position, now-playing text, track and error actions, and onStop unregisters
 * it. Intents are acted on only while the service holds the activity's own playlist. State changes
 * switch the play and pause buttons, the seek bar and the blinking time indicator, and then redraw
 * the list.
 */
package com.teldelor.devro.tamir01;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class AudioServiceReceiver extends BroadcastReceiver {

    final Audio82711 activity;
    public AudioServiceReceiver(final Audio82711 activity) {
        this.activity = activity;
    }

    /**
     * Turns a state name into a PlaybackState. It returns null for a missing or unknown name, so
     * onReceive drops the intent instead of throwing.
     */
    private static PlaybackState parseState(final String name) {
        if (name == null) {
            return null;
        }
        try {
            return PlaybackState.valueOf(name);
        } catch (IllegalArgumentException ex) {
            return null;
        }
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        String action = intent.getAction();

        // Broadcasts about some other playlist are ignored, so another list's playback does not
        // move this screen's controls.
        if (activity.isPlayingPlaylist()) {
            if ("com.teldelor.devro.tamir01.broadcast.STATE_CHANGED".equals(action)) {
                final String stateName = intent.getStringExtra("com.teldelor.devro.tamir01.extra.STATE");

                final int playerType = intent.getIntExtra("com.teldelor.devro.tamir01.extra.PLAYER_TYPE",
                        0);

                final PlaybackState state = parseState(stateName);
                if (state == null) {
                    return;
                }

                switch (state) {
                    // While a track is preparing, the title comes from the service, the pause
                    // button shows, and the position is reset to 0 and "0:00".
                    case Preparing:
                        if (activity.audioService != null) {
                            activity.setTrackTitle(activity.audioService.getNowPlayingText());
                        }
                        activity.updatePlayPauseButtons(true);
                        activity.stopTimeIndicator();
                        if (activity.seekBar != null) {
                            activity.seekBar.setProgress(0);
                        }
                        activity.setCurrentTime("0:00");
                        break;

                    case Playing:
                        activity.updateSeekBar();
                        activity.updatePlayPauseButtons(true);
                        activity.stopTimeIndicator();
                        break;

                    // A pause starts the blinking time display; every other state stops it.
                    case Paused:
                        activity.updatePlayPauseButtons(false);
                        activity.startTimeIndicator();
                        break;

                    case Stopped:
                        activity.resetSeekBar();
                        activity.updatePlayPauseButtons(false);
                        activity.stopTimeIndicator();
                        // After a stop the title is blanked, unless it already shows the no-track
                        // text.
                        if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                            activity.setTrackTitle("");
                        }
                        break;
                    default:
                        break;
                }

                // The list is redrawn after every recognised state so row indicators follow
                // playback.
                BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.teldelor.devro.tamir01.broadcast.POSITION_CHANGED".equals(action)) {
                if (activity.seekBar != null) {
                    // The seek bar and current time follow SEEK_POSITION, which is 0 when absent.
                    int pos = intent.getIntExtra("com.teldelor.devro.tamir01.extra.SEEK_POSITION", 0);
                    activity.seekBar.setProgress(pos);
                    String current = TimeFormatter.format(pos);
                    activity.setCurrentTime(current);
                }
            } else if ("com.teldelor.devro.tamir01.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String displayText = intent.getStringExtra("com.teldelor.devro.tamir01.extra.NOW_PLAYING_TEXT");

                // Empty text becomes the no-track string. When the service is stopped and the
                // title is not the no-track string, the title is blanked instead.
                if (displayText == null || displayText.length() == 0) {
                    displayText = activity.getString(R.string.no_track);
                } else if (activity.audioService != null &&
                        activity.audioService.getState() ==
                                PlaybackState.Stopped &&
                        activity.statusText != null &&
                        !activity.statusText.equals(activity.getString(R.string.no_track))) {
                    displayText = "";
                }

                activity.setTrackTitle(displayText);
            } else if ("com.teldelor.devro.tamir01.broadcast.TRACK_CHANGED".equals(action)) {
            } else if ("com.teldelor.devro.tamir01.broadcast.ERROR".equals(action)) {
                final String errorMessage = intent.getStringExtra("com.teldelor.devro.tamir01.extra.ERROR_MESSAGE");
                // A missing error message leaves the title as it is.
                if (errorMessage != null) {
                    activity.setTrackTitle(errorMessage);
                }
            }
        }

    }

}
