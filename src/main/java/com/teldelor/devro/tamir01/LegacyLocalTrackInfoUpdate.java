package com.teldelor.devro.tamir01;

/**
 * Shows dialog 2 with only the title and URL; every other field is blank.
 */
final class LegacyLocalTrackInfoUpdate implements Runnable {
    final Audio82708 audio;
    final AudioItem item;

    LegacyLocalTrackInfoUpdate(Audio82708 activity,
                               AudioItem audioItem) {
        audio = activity;
        item = audioItem;
    }

    public final void run() {
        audio.removeDialog(3);
        Audio82708.resetInfoState(audio);
        // Unlike LegacyTrackInfoCallback, the panel is refreshed before the fields are set and
        // before the flag is raised.
        Audio82708.refreshInfoPanel(audio);
        audio.trackInfoTitle = item.getTitle();
        audio.trackInfoArtist = "";
        audio.trackInfoAlbum = "";
        audio.trackInfoYear = "";
        audio.trackInfoShoutcast = "";
        audio.trackInfoUrl = item.getUrl();
        Audio82708.prepareInfoDialog(audio);
        audio.showingTrackInfo = true;
        audio.showDialog(2);
    }
}
