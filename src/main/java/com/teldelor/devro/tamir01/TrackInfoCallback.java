package com.teldelor.devro.tamir01;

final class TrackInfoCallback implements TrackInfoListener2 {
    final Audio82706 audio;
    final AudioItem item;

    TrackInfoCallback(Audio82706 audio82706, AudioItem audioItem) {
        this.audio = audio82706;
        this.item = audioItem;
    }

    /**
     * Closes dialog 3, fills title, artist, album and year from track tags, then shows dialog 2.
     */
    public final void onTrackInfoReceived(TrackInfo trackinfo) {
        audio.removeDialog(3);
        Audio82706.clearTrackInfo(audio);
        audio.infoTitle = item.getTitle();
        // Null track info still opens the dialog, with only the title and URL filled.
        if (trackinfo != null) {
            audio.infoArtist = trackinfo.getArtist();
            audio.infoAlbum = trackinfo.getAlbum();
            audio.infoYear = trackinfo.getYear();
        } else {
            audio.infoArtist = "";
            audio.infoAlbum = "";
            audio.infoYear = "";
        }
        audio.infoShoutcast = "";
        audio.infoUrl = item.getUrl();
        Audio82706.populateInfoFields(audio);
        audio.showingTrackInfo = true;
        Audio82706.resetInfoLoading(audio);
        audio.showDialog(2);
    }
}
