package com.teldelor.devro.tamir01;

// Shows the info dialog with only the item's own title and address.
final class InfoErrorPoster implements Runnable {

    final PlaylistActivity activity;
    final AudioItem item;

    InfoErrorPoster(PlaylistActivity outer, AudioItem item) {
        this.activity = outer;
        this.item = item;
    }

    @Override
    public final void run() {
        activity.removeDialog(3);
        PlaylistActivity.clearTrackInfo(activity);
        // Unlike the tag callbacks, the panel is updated before the fields are assigned.
        PlaylistActivity.updateTrackInfoPanel(activity);
        activity.trackInfoTitle = item.c();
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoShoutcast = "";
        activity.trackInfoUrl = item.d();
        PlaylistActivity.refreshTrackInfo(activity);
        // Reset to false by the info dialog's OK and cancel listeners.
        activity.showingTrackInfo = true;
        activity.showDialog(2);
    }
}
