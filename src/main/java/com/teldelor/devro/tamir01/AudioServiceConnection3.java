/*
 * Runs when the playback service binds and links it to the Audio82711 activity. It saves the
 * service, sets the bound flag, updates the seek bar, and starts the time indicator if paused. It
 * then reconciles playlists: an empty service playlist takes the activity's, an equal one replaces
 * the activity's copy, and a different one is left alone. An optional first-track start and an
 * indicator refresh follow.
 */
package com.teldelor.devro.tamir01;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection3 implements ServiceConnection
{
    final Audio82711 audio;

    AudioServiceConnection3(Audio82711 audio)
    {
        this.audio = audio;
    }

    public final void onServiceConnected(ComponentName name, IBinder service)
    {
        audio.audioService = (AudioService)((ServiceBinder)service).getService();
        audio.bound = true;
        audio.updateSeekBar();
        // This depends on audioService having been set just above.
        if(audio.audioService.getState() == PlaybackState.Paused)
            audio.startTimeIndicator();
        if(audio.playlist != null && audio.audioService != null)
        {
            Playlist playlist = audio.audioService.getPlaylist();
            // Both null and zero-size count as empty, and in either case the service receives the
            // activity's playlist and the static resumeOnConnect request.
            if(playlist == null || playlist.size() == 0)
            {
                audio.audioService.setPlaylist(audio.playlist);
                audio.audioService.refresh();
                audio.audioService.setResumeRequested(Audio82711.resumeOnConnect);
            } else
            if(audio.playlist.isSameAs(playlist))
            {
                // When the two are the same playlist, the service's playlist wins and the list
                // adapter is pointed at it.
                audio.playlist = playlist;
                audio.audioService.refresh();
                audio.audioService.setResumeRequested(Audio82711.resumeOnConnect);
                PlaylistAdapter adapter = (PlaylistAdapter)audio.getListAdapter();
                if(adapter != null)
                    adapter.setPlaylist(playlist);
            }
            // This fires at most once, because the flag is cleared right after track 0 is started.
            // It is skipped when the activity has no playlist.
            if(audio.initialSelect)
            {
                audio.playTrack(0);
                audio.initialSelect = false;
            }
        }
        // Indicators refresh whether or not the playlist was reconciled.
        audio.updateIndicators();
    }

    public final void onServiceDisconnected(ComponentName name)
    {
        audio.bound = false;
    }
}
