package com.teldelor.devro.tamir01;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaybackServiceConnection implements ServiceConnection {

    final Audio82297 owner;

    PlaybackServiceConnection(final Audio82297 activity) {
        owner = activity;
    }

    /**
     * Runs on binding: stores the service, then brings the seek bar, button and playlist in line
     * with it.
     */
    public final void onServiceConnected(final ComponentName name,
                                         final IBinder service) {
        // Get the service object and let the UI know it's bound.
        owner.audioService = (AudioService)
                ((ServiceBinder) service).getService();
        owner.serviceBound = true;
        // Synchronize the thumb.
        owner.updateSeekBar();
        // Test to see if the playback is paused.
        if (owner.audioService.getState() == PlaybackState.Paused)
            owner.positionTicker.start();
        // Nothing is sent to the service when the activity has no playlist.
        if ((owner.playlist != null) && (owner.audioService != null)) {
            final Playlist list = owner.audioService.getPlaylist();
            // An empty service playlist takes the activity's list. A matching list replaces the
            // activity's copy. Any other list is left as the service holds it.
            if ((list == null) || (list.size() == 0)) {
                // Send the play list to the playback object for it to play.
                owner.audioService.setPlaylist(owner.playlist);
                owner.audioService.refresh();
                owner.audioService.setResumeRequested(Audio82297.resumeOnConnect);
            } else if (owner.playlist.isSameAs(list)) {
                // Use the playlist defined by the playback if they are the same.
                owner.playlist = list;
                owner.audioService.refresh();
                owner.audioService.setResumeRequested(Audio82297.resumeOnConnect);
                // Update the list view to reflect the new collection.
                final PlaylistAdapter adapter = (PlaylistAdapter)
                        owner.getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(list);
                }
            }
            // On the first load, prepare the startup state and update the UI.
            if (owner.firstLoad) {
                owner.playTrack(0);
                owner.firstLoad = false;
            }
        }
        // Runs whether or not a playlist was handled.
        owner.updateShuffleIndicator(owner.getPlaylistMode());
        owner.updateRepeatIndicator(owner.getRepeatMode());
    }

    public final void onServiceDisconnected(final ComponentName name) {
        // Only let the UI know it's unbound.
        owner.serviceBound = false;
    }
}
