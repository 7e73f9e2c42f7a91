/*
 * Opens the Audio82711 track-info dialog without lookup data. It clears the pending lookup state,
 * fills in only the title and description, blanks every other field and shows dialog 2.
 */
package com.teldelor.devro.tamir01;

final class LegacyTrackInfoRunnable implements Runnable {
    LegacyTrackInfoRunnable(Audio82711 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void run() {
        activity.removeDialog(3);
        activity.trackInfoItem = null;
        activity.trackInfoTask = null;
        activity.trackTitle = item.getTitle();
        activity.trackArtist = "";
        activity.trackAlbum = "";
        activity.trackYear = "";
        activity.trackShoutcast = "";
        activity.trackDescription = item.getDescription();
        // Zero makes the next scroll runnable show the dialog from its top.
        activity.trackInfoScrollY = 0;
        activity.showingTrackInfo = true;
        activity.showDialog(2);
    }

    final Audio82711 activity;
    final AudioItem item;
}
