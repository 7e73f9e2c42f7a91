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
        // The binder must be a ServiceBinder. The service is stored before the seek bar and UI
        // read it.
        activity.audioService = (AudioService) ((ServiceBinder)ibinder).getService();
        activity.serviceBound = true;
        activity.updateSeekBar();
        Audio82712.refreshPlaybackUi();
        if(activity.audioService.getState() == PlaybackState.Paused)
            Audio82712.showPausedState(activity);
        if(activity.playlist != null && activity.audioService != null) {
            Playlist newPlaylist = activity.audioService.getPlaylist();
            // A non-empty service playlist that matches ours replaces the activity's copy, so both
            // share one instance. A non-matching one is left alone.
            if(newPlaylist != null && newPlaylist.size() != 0) {
                // Adopt the service's playlist and show it in the list
                if(activity.playlist.matches(newPlaylist)) {
                    activity.playlist = newPlaylist;
                    activity.audioService.refreshPlaylist();
                    activity.audioService.setPlaylistPosition(Audio82712.getPlaylistPosition());
                    Audio82712.getPlaylistPosition();
                    PlaylistAdapter adapter = (PlaylistAdapter)activity.getListAdapter();
                    if(adapter != null)
                        adapter.setPlaylist(newPlaylist);
                }
            } else {
                // An empty or missing service playlist is filled from the activity's list.
                activity.audioService.setPlaylist(activity.playlist);
                activity.audioService.refreshPlaylist();
                activity.audioService.setPlaylistPosition(Audio82712.getPlaylistPosition());
            }
            Audio82712.getPlaylistPosition();
            // List and scroll state are restored only on the first load.
            if(activity.firstLoad) {
                Audio82712.restoreListState(activity);
                Audio82712.restoreScrollState(activity);
            }
        }
        Audio82712.finishServiceSetup(activity);
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentname) {
        activity.serviceBound = false;
    }

    final Audio82712 activity;
}
