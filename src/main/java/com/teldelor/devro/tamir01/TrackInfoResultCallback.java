/*
 * When tag data arrives, removes the progress dialog and clears pendingTrack. It takes the title
 * and description from the item and artist, album and year from the tags, blanks the stream text,
 * resets the scroll and shows DIALOG_TRACK_INFO. pendingTask is cleared just before the dialog is
 * shown.
 */
package com.teldelor.devro.tamir01;

// Fills the track info fields from the received tag data and shows the info dialog.
final class TrackInfoResultCallback implements TrackInfoListener2 {

    final Audio82297 activity;
    final AudioItem item;

    TrackInfoResultCallback(Audio82297 outer, AudioItem item) {
        this.activity = outer;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        activity.removeDialog(Audio82297.DIALOG_GETTING_TRACK_INFO);
        activity.pendingTrack = null;
        activity.trackInfoTitle = item.getTitle();
        // A null result still opens the dialog, with empty artist, album and year instead of an
        // error.
        if (trackInfo != null) {
            activity.trackInfoArtist = trackInfo.getArtist();
            activity.trackInfoAlbum = trackInfo.getAlbum();
            activity.trackInfoYear = trackInfo.getYear();
        } else {
            activity.trackInfoArtist = "";
            activity.trackInfoAlbum = "";
            activity.trackInfoYear = "";
        }
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.getDescription();
        activity.trackInfoScrollY = 0;
        activity.showingTrackInfo = true;
        activity.pendingTask = null;
        activity.showDialog(Audio82297.DIALOG_TRACK_INFO);
    }
}
