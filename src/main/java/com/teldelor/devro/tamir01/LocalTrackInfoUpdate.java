package com.teldelor.devro.tamir01;

/**
 * Shows dialog 2 with only the title and description; every other field is blank.
 */
final class LocalTrackInfoUpdate implements Runnable {
    final Audio82708 audio;
    final AudioItem item;

    LocalTrackInfoUpdate(Audio82708 activity, AudioItem audioItem) {
        audio = activity;
        item = audioItem;
    }

    public final void run() {
        audio.removeDialog(3);
        audio.pendingTrackInfoItem = null;
        // Unlike TrackInfoCallback2, the task is cleared before the fields are set and before the
        // flag is raised.
        audio.trackInfoTask = null;
        audio.trackInfoTitle = item.getTitle();
        audio.trackInfoArtist = "";
        audio.trackInfoAlbum = "";
        audio.trackInfoYear = "";
        audio.trackInfoShoutcast = "";
        audio.trackInfoDescription = item.getDescription();
        audio.trackInfoScrollY = 0;
        audio.showingTrackInfo = true;
        audio.showDialog(2);
    }
}
