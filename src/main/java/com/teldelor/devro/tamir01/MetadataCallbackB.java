package com.teldelor.devro.tamir01;

final class MetadataCallbackB implements MetadataCallback2 {
    final Audio82707 audio;
    final AudioItem item;

    MetadataCallbackB(Audio82707 audio82707, AudioItem audioItem) {
        this.audio = audio82707;
        this.item = audioItem;
    }

    /**
     * Closes dialog 3, fills the info fields from stream statistics, then opens dialog 2.
     */
    public final void onMetadataReceived(StreamStats streamStats) {
        audio.removeDialog(3);
        Audio82707.clearTrackInfo(audio);
        // Null stats, or the exact StreamStats.empty() instance, leave just the item title and an
        // empty stream section.
        if (streamStats == null || streamStats == StreamStats.empty()) {
            audio.trackInfoTitle = this.item.getTitle();
            audio.trackInfoShoutcast = "";
        } else {
            String separator = System.getProperty("line.separator");
            // A song title is appended after a blank line, e.g. "Station\n\nSong"; an empty one is
            // skipped.
            if (streamStats.getSongTitle().length() > 0) {
                audio.trackInfoTitle = this.item.getTitle() + separator + separator + streamStats.getSongTitle();
            } else {
                audio.trackInfoTitle = this.item.getTitle();
            }
            // Nonzero status shows online, 0 shows offline. This is followed by one line each for
            // listeners, peak, max and bitrate.
            audio.trackInfoShoutcast = audio.getString(streamStats.getStatus() != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline) + separator + audio.getString(R.string.metadata_current_listeners, Integer.valueOf(streamStats.getCurrentListeners()), Integer.valueOf(streamStats.getUniqueListeners())) + separator + audio.getString(R.string.metadata_peak_listeners, Integer.valueOf(streamStats.getPeakListeners())) + separator + audio.getString(R.string.metadata_max_listeners, Integer.valueOf(streamStats.getMaxListeners())) + separator + audio.getString(R.string.metadata_bitrate, Integer.valueOf(streamStats.getBitrate()));
        }
        // Artist, album and year are always cleared for stream metadata.
        audio.trackInfoArtist = "";
        audio.trackInfoAlbum = "";
        audio.trackInfoYear = "";
        audio.infoUrl = this.item.getUrl();
        Audio82707.populateInfoFields(audio);
        audio.trackInfoShowing = true;
        Audio82707.resetInfoLoading(audio);
        audio.showDialog(2);
    }
}
