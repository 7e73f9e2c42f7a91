/*
 * Receives a track-info lookup result for one item and fills the Audio82711 activity's track
 * fields from it. It clears the pending lookup state, resets the scroll offset and shows dialog 2.
 */
package com.teldelor.devro.tamir01;

final class LegacyTrackInfoCallback2 implements TrackInfoListener2 {
    LegacyTrackInfoCallback2(Audio82711 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        // Dialog 3 is removed before dialog 2 is shown, and trackInfoItem is cleared so no lookup
        // counts as pending.
        activity.removeDialog(3);
        activity.trackInfoItem = null;
        activity.trackTitle = item.getTitle();
        // A null result still opens the dialog, with artist, album and year blanked so no values
        // from an earlier lookup remain.
        if(trackInfo != null)
        {
            activity.trackArtist = trackInfo.getArtist();
            activity.trackAlbum = trackInfo.getAlbum();
            activity.trackYear = trackInfo.getYear();
        } else
        {
            activity.trackArtist = "";
            activity.trackAlbum = "";
            activity.trackYear = "";
        }
        activity.trackShoutcast = "";
        activity.trackDescription = item.getDescription();
        // Zero makes LegacyScrollRunnable scroll the info view back to the top.
        activity.trackInfoScrollY = 0;
        activity.showingTrackInfo = true;
        activity.trackInfoTask = null;
        activity.showDialog(2);
    }

    final Audio82711 activity;
    final AudioItem item;
}
