/*
 * Receives looked-up track info and shows dialog 2. A null result blanks the artist, album and
 * year, while the title and description always come from the item.
 */
package com.teldelor.devro.tamir01;

final class TrackInfoCallback2 implements TrackInfoListener2 {
    final Audio82708 audio;
    final AudioItem item;

    TrackInfoCallback2(Audio82708 activity, AudioItem audioItem) {
        audio = activity;
        item = audioItem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        // Dialog 3 is closed and the pending item cleared before any field is written.
        audio.removeDialog(3);
        audio.pendingTrackInfoItem = null;
        audio.trackInfoTitle = item.getTitle();
        // For example, a null result leaves the artist, album and year empty but still shows the
        // item's title.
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
        audio.trackInfoDescription = item.getDescription();
        audio.trackInfoScrollY = 0;
        // The flag is raised and the task cleared only after every field is set, and showDialog
        // comes last.
        audio.showingTrackInfo = true;
        audio.trackInfoTask = null;
        audio.showDialog(2);
    }
}
