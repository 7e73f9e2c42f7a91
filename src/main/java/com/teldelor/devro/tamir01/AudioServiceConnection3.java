package com.teldelor.devro.tamir01;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the activity to the audio service and reconciles the two playlists once connected.
 */
final class AudioServiceConnection3 implements ServiceConnection
{
    final Audio82710 audio;

    AudioServiceConnection3(Audio82710 audio)
    {
        this.audio = audio;
    }

    public final void onServiceConnected(ComponentName name, IBinder service)
    {
        // The cast holds only when the binder is a ServiceBinder; any other binder throws
        // ClassCastException.
        audio.audioService = (AudioService)((ServiceBinder)service).getService();
        audio.audioServiceBound = true;
        audio.onServiceBound();
        Audio82710.access$3900();
        if(audio.audioService.getPlaybackState() == PlaybackState.Paused)
            Audio82710.access$6400(audio);
        if(audio.playlist != null && audio.audioService != null)
        {
            Playlist playlist = audio.audioService.getPlaylist();
            // A service with no playlist, or an empty one, takes the activity's playlist.
            if(playlist == null || playlist.size() == 0)
            {
                audio.audioService.setPlaylist(audio.playlist);
                audio.audioService.refreshPlaylist();
                audio.audioService.setClientTag(Audio82710.access$4600());
            } else
            if(audio.playlist.shouldReplaceWith(playlist))
            {
                // When shouldReplaceWith agrees, the service's playlist wins and the list adapter
                // is pointed at it.
                audio.playlist = playlist;
                audio.audioService.refreshPlaylist();
                audio.audioService.setClientTag(Audio82710.access$4600());
                Audio82710.access$4600();
                PlaylistAdapter adapter = (PlaylistAdapter)audio.getListAdapter();
                if(adapter != null)
                    adapter.setPlaylist(playlist);
            }
            Audio82710.access$4600();
            // Auto start runs only when the activity has a playlist.
            if(audio.autoStart)
            {
                Audio82710.access$7200(audio);
                Audio82710.access$7300(audio);
            }
        }
        Audio82710.access$6700(audio);
    }

    public final void onServiceDisconnected(ComponentName name)
    {
        // Only the bound flag is cleared; the service reference stays as it was.
        audio.audioServiceBound = false;
    }
}
