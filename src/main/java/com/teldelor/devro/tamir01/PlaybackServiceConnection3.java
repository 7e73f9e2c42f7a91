/*
 * Finishes binding Audio82712 to the playback service. It stores the service and refreshes the
 * seek bar, and starts the time blink if playback is paused. It then reconciles playlists: a
 * matching non-empty service list replaces the activity's copy, and an empty or null service list
 * is replaced by the activity's. On the first load it starts track 0, then refreshes the mode
 * icons. Disconnection only clears serviceBound.
 */
package com.teldelor.devro.tamir01;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaybackServiceConnection3 implements ServiceConnection {
    PlaybackServiceConnection3(Audio82712 activity) {
        this.activity = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName componentname, IBinder ibinder) {
        activity.audioService = (AudioService) ((ServiceBinder)ibinder).getService();
        activity.serviceBound = true;
        activity.updateSeekBar();
        // A paused service on connect starts the current-time blink right away.
        if(activity.audioService.getState() == PlaybackState.Paused)
            activity.blinkCurrentTime();
        if(activity.playlist != null && activity.audioService != null) {
            Playlist newPlaylist = activity.audioService.getPlaylist();
            // A non-empty service playlist that differs from the activity's leaves both untouched
            // and skips the refresh and resume call.
            if(newPlaylist != null && newPlaylist.size() != 0) {
                // Adopt the service's playlist and show it in the list
                if(activity.playlist.isSameAs(newPlaylist)) {
                    activity.playlist = newPlaylist;
                    activity.audioService.refresh();
                    // The resume request comes from a static flag, so it is shared across activity
                    // instances.
                    activity.audioService.setResumeRequested(Audio82712.resumeOnConnect);
                    PlaylistAdapter adapter = (PlaylistAdapter)activity.getListAdapter();
                    if(adapter != null)
                        adapter.setPlaylist(newPlaylist);
                }
            } else {
                // An empty or null service playlist is replaced by the activity's, which is then
                // refreshed.
                activity.audioService.setPlaylist(activity.playlist);
                activity.audioService.refresh();
                activity.audioService.setResumeRequested(Audio82712.resumeOnConnect);
            }
            // Only on the first load, playback starts from the first track.
            if(activity.firstLoad) {
                // This runs whichever playlist branch was taken, then firstLoad is cleared so
                // reconnecting does not restart playback.
                activity.playTrack(0);
                activity.firstLoad = false;
            }
        }
        activity.updateModeIcons();
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentname) {
        activity.serviceBound = false;
    }

    final Audio82712 activity;
}
