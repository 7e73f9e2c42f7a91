package com.teldelor.devro.tamir01;

/**
 * Shows dialog 2 with the artist, album and genre of an item.
 */
final class TrackInfoCallback3 implements TrackInfoListener2
{
    final Audio82710 audio;
    final AudioItem item;

    TrackInfoCallback3(Audio82710 audio, AudioItem item)
    {
        this.audio = audio;
        this.item = item;
    }

    public final void onTrackInfo(TrackInfo result)
    {
        audio.removeDialog(3);
        Audio82710.access$4400(audio);
        audio.metadataTitle = item.getTitle();
        // A null result leaves artist, album and genre as empty strings rather than null.
        if(result != null)
        {
            audio.metadataArtist = result.getArtist();
            audio.metadataAlbum = result.getAlbum();
            audio.metadataGenre = result.getGenre();
        } else
        {
            audio.metadataArtist = "";
            audio.metadataAlbum = "";
            audio.metadataGenre = "";
        }
        // Track info carries no stream statistics, so the stats text is cleared.
        audio.metadataStats = "";
        audio.metadataDescription = item.getDescription();
        Audio82710.access$4800(audio);
        audio.metadataShowing = true;
        Audio82710.access$5100(audio);
        audio.showDialog(2);
    }
}
