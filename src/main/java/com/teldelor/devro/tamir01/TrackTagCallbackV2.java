package com.teldelor.devro.tamir01;

// Fills the track info fields from the received tag data and shows the info dialog.
final class TrackTagCallbackV2 implements TrackInfoListener2 {

    final PlaylistActivityV2 activity;
    final AudioItem item;

    TrackTagCallbackV2(PlaylistActivityV2 outer, AudioItem item) {
        this.activity = outer;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        // removeDialog rather than dismissDialog, so dialog 3 is built afresh the next time it is
        // shown.
        activity.removeDialog(3);
        PlaylistActivityV2.clearTrackInfo(activity);
        activity.trackInfoTitle = item.c();
        // A null result still opens the dialog, with artist, album and year left empty.
        if (trackInfo != null) {
            activity.trackInfoArtist = trackInfo.c();
            activity.trackInfoAlbum = trackInfo.d();
            activity.trackInfoYear = trackInfo.e();
        } else {
            activity.trackInfoArtist = "";
            activity.trackInfoAlbum = "";
            activity.trackInfoYear = "";
        }
        activity.trackInfoShoutcast = "";
        activity.trackInfoUrl = item.d();
        PlaylistActivityV2.refreshTrackInfo(activity);
        // Set before showDialog(2); the OK and cancel listeners clear it again.
        activity.showingTrackInfo = true;
        PlaylistActivityV2.updateTrackInfoPanel(activity);
        activity.showDialog(2);
    }
}
