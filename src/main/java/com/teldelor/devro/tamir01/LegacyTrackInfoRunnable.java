package com.teldelor.devro.tamir01;

/**
 * Shows dialog 2 with only the item's title and details. Artist, album, year and stream text are
 * always blank.
 */
final class LegacyTrackInfoRunnable implements Runnable {
    LegacyTrackInfoRunnable(Audio82711 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void run() {
        activity.removeDialog(3);
        Audio82711.clearTrackInfo(activity);
        Audio82711.refreshTrackInfoPanel(activity);
        activity.trackInfoTitle = item.getTitle();
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoShoutcast = "";
        activity.trackInfoDetails = item.getDetails();
        Audio82711.updateTrackInfoViews(activity);
        activity.showingTrackInfo = true;
        activity.showDialog(2);
    }

    final Audio82711 activity;
    final AudioItem item;
}
