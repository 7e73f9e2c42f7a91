package com.teldelor.devro.tamir01;

/**
 * Closes dialog 3, fills the track info fields from a lookup result and shows dialog 2.
 */
final class LegacyTrackInfoCallback implements TrackInfoListener2 {
    final Audio82708 audio;
    final AudioItem item;

    LegacyTrackInfoCallback(Audio82708 activity,
                            AudioItem audioItem) {
        audio = activity;
        item = audioItem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        audio.removeDialog(3);
        Audio82708.resetInfoState(audio);
        // The fields are written after resetInfoState, so that reset cannot overwrite them.
        audio.trackInfoTitle = item.getTitle();
        // A null result still opens the dialog, with blank artist, album and year.
        if (trackInfo != null) {
            audio.trackInfoArtist = trackInfo.getArtist();
            audio.trackInfoAlbum = trackInfo.getAlbum();
            audio.trackInfoYear = trackInfo.getYear();
        } else {
            audio.trackInfoArtist = "";
            audio.trackInfoAlbum = "";
            audio.trackInfoYear = "";
        }
        audio.trackInfoShoutcast = "";
        audio.trackInfoUrl = item.getUrl();
        Audio82708.prepareInfoDialog(audio);
        // The flag is raised before refreshInfoPanel runs, so the panel already sees the dialog as
        // showing.
        audio.showingTrackInfo = true;
        Audio82708.refreshInfoPanel(audio);
        audio.showDialog(2);
    }
}
