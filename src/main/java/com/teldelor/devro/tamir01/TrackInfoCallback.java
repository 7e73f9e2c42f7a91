/*
 * Receives the tag lookup result for one item, closes loading dialog 3 and fills the activity's
 * track info fields from the tags before showing dialog 2.
 */
package com.teldelor.devro.tamir01;

final class TrackInfoCallback implements TrackInfoListener2 {
    final Audio82705 audio;
    final AudioItem item;

    TrackInfoCallback(Audio82705 audio82705, AudioItem audioItem) {
        this.audio = audio82705;
        this.item = audioItem;
    }

    public final void onTrackInfo(TrackInfo trackinfo) {
        audio.removeDialog(3);
        audio.pendingInfoItem = null;
        audio.trackInfoTitle = item.getTitle();
        // Null track info still opens the dialog, with only the title and description filled.
        if (trackinfo != null) {
            audio.trackInfoArtist = trackinfo.getArtist();
            audio.trackInfoAlbum = trackinfo.getAlbum();
            audio.trackInfoYear = trackinfo.getYear();
        } else {
            audio.trackInfoArtist = "";
            audio.trackInfoAlbum = "";
            audio.trackInfoYear = "";
        }
        // No stream statistics come on this path, so the stream block is blanked.
        audio.trackInfoShoutcast = "";
        audio.trackInfoDescription = item.getDescription();
        audio.trackInfoScrollY = 0;
        audio.showingTrackInfo = true;
        // Clearing infoTask marks the lookup done, so LoadingCancelListener has nothing left to
        // cancel.
        audio.infoTask = null;
        audio.showDialog(2);
    }
}
