/*
 * Opens the Audio82712 track-info dialog without lookup data. It clears the pending lookup state,
 * fills in only the title and description, blanks every other field and shows dialog 2.
 */
package com.teldelor.devro.tamir01;

final class StreamInfoRunnable implements Runnable {
    StreamInfoRunnable(Audio82712 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void run() {
        activity.removeDialog(3);
        activity.pendingTrack = null;
        activity.trackInfoTask = null;
        activity.trackInfoTitle = item.getTitle();
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.getDescription();
        // Zero makes ScrollRunnable show the dialog from its top.
        activity.trackInfoScrollY = 0;
        activity.showingTrackInfo = true;
        activity.showDialog(2);
    }

    final Audio82712 activity;
    final AudioItem item;
}
