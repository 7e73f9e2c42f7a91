package com.teldelor.devro.tamir01;

final class TrackInfoDialogRunnable implements Runnable {
    final Audio82706 audio;
    final AudioItem item;

    TrackInfoDialogRunnable(Audio82706 audio82706, AudioItem audioItem) {
        this.audio = audio82706;
        this.item = audioItem;
    }

    /**
     * Shows dialog 2 with only the title and URL and no tag or stream lookup. The loading state is
     * reset before the fields are filled.
     */
    public final void run() {
        audio.removeDialog(3);
        Audio82706.clearTrackInfo(audio);
        Audio82706.resetInfoLoading(audio);
        audio.infoTitle = item.getTitle();
        audio.infoArtist = "";
        audio.infoAlbum = "";
        audio.infoYear = "";
        audio.infoShoutcast = "";
        audio.infoUrl = item.getUrl();
        Audio82706.populateInfoFields(audio);
        audio.showingTrackInfo = true;
        audio.showDialog(2);
    }
}
