package com.teldelor.devro.tamir01;

/**
 * Shows dialog 2 with only the item's title and description. All tag and stats fields stay empty.
 */
final class TrackInfoFallbackRunnable implements Runnable
{
    final Audio82710 audio;
    final AudioItem item;

    TrackInfoFallbackRunnable(Audio82710 audio, AudioItem item)
    {
        this.audio = audio;
        this.item = item;
    }

    public final void run()
    {
        // Dialog 3 goes away before dialog 2 is shown.
        audio.removeDialog(3);
        Audio82710.access$4400(audio);
        Audio82710.access$5100(audio);
        audio.metadataTitle = item.getTitle();
        audio.metadataArtist = "";
        audio.metadataAlbum = "";
        audio.metadataGenre = "";
        audio.metadataStats = "";
        audio.metadataDescription = item.getDescription();
        Audio82710.access$4800(audio);
        audio.metadataShowing = true;
        audio.showDialog(2);
    }
}
