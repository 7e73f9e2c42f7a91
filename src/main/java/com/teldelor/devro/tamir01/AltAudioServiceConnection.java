package com.teldelor.devro.tamir01;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds an Audio82711 to the audio service and reconciles the two playlists once connected.
 */
final class AltAudioServiceConnection implements ServiceConnection
{
    final Audio82711 audio;

    AltAudioServiceConnection(Audio82711 audio)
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
        Audio82711.access$3900();
        if(audio.audioService.getPlaybackState() == PlaybackState.Paused)
            Audio82711.access$6400(audio);
        if(audio.playlist != null && audio.audioService != null)
        {
            Playlist playlist = audio.audioService.getPlaylist();
            // A service with no playlist, or an empty one, receives the activity's playlist.
            if(playlist == null || playlist.size() == 0)
            {
                audio.audioService.setPlaylist(audio.playlist);
                audio.audioService.refreshPlaylist();
                audio.audioService.setClientTag(Audio82711.access$4600());
            } else
            if(audio.playlist.shouldReplaceWith(playlist))
            {
                // When shouldReplaceWith agrees, the activity adopts the service's playlist and
                // the adapter shows it.
                audio.playlist = playlist;
                audio.audioService.refreshPlaylist();
                audio.audioService.setClientTag(Audio82711.access$4600());
                Audio82711.access$4600();
                PlaylistAdapter adapter = (PlaylistAdapter)audio.getListAdapter();
                if(adapter != null)
                    adapter.setPlaylist(playlist);
            }
            Audio82711.access$4600();
            // Auto start runs only when the activity has a playlist.
            if(audio.autoStart)
            {
                Audio82711.access$7200(audio);
                Audio82711.access$7300(audio);
            }
        }
        Audio82711.access$6700(audio);
    }

    public final void onServiceDisconnected(ComponentName name)
    {
        // Only the bound flag is cleared; the service reference is kept.
        audio.audioServiceBound = false;
    }
}
