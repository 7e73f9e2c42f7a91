/*
 * Receives a track-info result for one item on Audio82712 and fills that activity's track-info
 * fields. It clears the pending lookup state, resets the scroll and shows dialog 2.
 */
package com.teldelor.devro.tamir01;

final class StreamInfoCallbackCopy implements TrackInfoListener2 {
    StreamInfoCallbackCopy(Audio82712 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        activity.removeDialog(3);
        activity.pendingTrack = null;
        activity.trackInfoTitle = item.getTitle();
        // A null result still opens the dialog, with artist, album and year blanked so no earlier
        // values remain.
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
        // Track lookups carry no stream stats, so that text is always empty.
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.getDescription();
        // Zero makes ScrollRunnable move the info view to its top.
        activity.trackInfoScrollY = 0;
        activity.showingTrackInfo = true;
        activity.trackInfoTask = null;
        activity.showDialog(2);
    }

    final Audio82712 activity;
    final AudioItem item;
}
