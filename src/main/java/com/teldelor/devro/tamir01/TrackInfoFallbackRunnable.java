/*
 * Shows dialog 2 using only the item's own title and description. Every other track-info field is
 * blanked, and the pending lookup state is cleared.
 */
package com.teldelor.devro.tamir01;

final class TrackInfoFallbackRunnable implements Runnable
{
    final Audio82711 audio;
    final AudioItem item;

    TrackInfoFallbackRunnable(Audio82711 audio, AudioItem item)
    {
        this.audio = audio;
        this.item = item;
    }

    public final void run()
    {
        audio.removeDialog(3);
        audio.trackInfoItem = null;
        audio.trackInfoTask = null;
        // Artist, album, year and stream text are emptied so nothing from an earlier item remains
        // in the dialog.
        audio.trackTitle = item.getTitle();
        audio.trackArtist = "";
        audio.trackAlbum = "";
        audio.trackYear = "";
        audio.trackShoutcast = "";
        audio.trackDescription = item.getDescription();
        audio.trackInfoScrollY = 0;
        audio.showingTrackInfo = true;
        audio.showDialog(2);
    }
}
