package com.teldelor.devro.tamir01;

/**
 * Closes dialog 3, fills the track info fields from a lookup result and shows dialog 2.
 */
final class TrackInfoCallback2 implements TrackInfoListener2 {
    final Audio82707 audio;
    final AudioItem item;

    TrackInfoCallback2(Audio82707 activity, AudioItem audioItem) {
        audio = activity;
        item = audioItem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        audio.removeDialog(3);
        Audio82707.resetInfoState(audio);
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
        Audio82707.prepareInfoDialog(audio);
        // The flag is raised before refreshInfoPanel runs, so the panel already sees the dialog as
        // showing.
        audio.trackInfoShowing = true;
        Audio82707.refreshInfoPanel(audio);
        audio.showDialog(2);
    }
}
