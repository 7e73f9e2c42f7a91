package com.teldelor.devro.tamir01;

/**
 * Fills the activity's track-info fields from one item's lookup result, then opens dialog 2.
 */
final class LegacyTrackInfoCallback2 implements TrackInfoListener2 {
    LegacyTrackInfoCallback2(Audio82711 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        activity.removeDialog(3);
        Audio82711.clearTrackInfo(activity);
        activity.trackInfoTitle = item.getTitle();
        // A null result leaves artist, album and year blank, so values from an earlier item never
        // show.
        if(trackInfo != null)
        {
            activity.trackInfoArtist = trackInfo.getArtist();
            activity.trackInfoAlbum = trackInfo.getAlbum();
            activity.trackInfoYear = trackInfo.getYear();
        } else
        {
            activity.trackInfoArtist = "";
            activity.trackInfoAlbum = "";
            activity.trackInfoYear = "";
        }
        activity.trackInfoShoutcast = "";
        activity.trackInfoDetails = item.getDetails();
        Audio82711.updateTrackInfoViews(activity);
        activity.showingTrackInfo = true;
        Audio82711.refreshTrackInfoPanel(activity);
        activity.showDialog(2);
    }

    final Audio82711 activity;
    final AudioItem item;
}
