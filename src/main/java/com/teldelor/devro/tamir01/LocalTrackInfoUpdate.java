package com.teldelor.devro.tamir01;

/**
 * Shows dialog 2 with only the title and URL; every other field is blank.
 */
final class LocalTrackInfoUpdate implements Runnable {
    final Audio82707 audio;
    final AudioItem item;

    LocalTrackInfoUpdate(Audio82707 activity, AudioItem audioItem) {
        audio = activity;
        item = audioItem;
    }

    public final void run() {
        audio.removeDialog(3);
        Audio82707.resetInfoState(audio);
        // Unlike TrackInfoCallback2, the panel is refreshed before the fields are set and before
        // the flag is raised.
        Audio82707.refreshInfoPanel(audio);
        audio.trackInfoTitle = item.getTitle();
        audio.trackInfoArtist = "";
        audio.trackInfoAlbum = "";
        audio.trackInfoYear = "";
        audio.trackInfoShoutcast = "";
        audio.trackInfoUrl = item.getUrl();
        Audio82707.prepareInfoDialog(audio);
        audio.trackInfoShowing = true;
        audio.showDialog(2);
    }
}
