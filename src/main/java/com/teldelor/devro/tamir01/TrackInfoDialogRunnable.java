package com.teldelor.devro.tamir01;

final class TrackInfoDialogRunnable implements Runnable {
    final Audio82705 audio;
    final AudioItem item;

    TrackInfoDialogRunnable(Audio82705 audio82705, AudioItem audioItem) {
        this.audio = audio82705;
        this.item = audioItem;
    }

    /**
     * Shows dialog 2 with only title and description, no tag or stream lookup. The loading state is
     * reset before the fields are filled.
     */
    public final void run() {
        audio.removeDialog(3);
        audio.pendingInfoItem = null;
        audio.infoTask = null;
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
