package com.teldelor.devro.tamir01;

/**
 * Shows dialog 2 with the artist, album and year of an item.
 */
final class TrackInfoCallback3 implements TrackInfoListener2
{
    final Audio82711 audio;
    final AudioItem item;

    TrackInfoCallback3(Audio82711 audio, AudioItem item)
    {
        this.audio = audio;
        this.item = item;
    }

    public final void onTrackInfo(TrackInfo result)
    {
        audio.removeDialog(3);
        audio.trackInfoItem = null;
        audio.trackTitle = item.getTitle();
        // A null result leaves artist, album and year as empty strings rather than null.
        if(result != null)
        {
            audio.trackArtist = result.getArtist();
            audio.trackAlbum = result.getAlbum();
            audio.trackYear = result.getYear();
        } else
        {
            audio.trackArtist = "";
            audio.trackAlbum = "";
            audio.trackYear = "";
        }
        // Track info carries no stream statistics, so the stats text is cleared.
        audio.trackShoutcast = "";
        audio.trackDescription = item.getDescription();
        audio.trackInfoScrollY = 0;
        audio.showingTrackInfo = true;
        audio.trackInfoTask = null;
        audio.showDialog(2);
    }
}
