/*
 * Receives stream statistics for one item, closes loading dialog 3 and fills the activity's track
 * info fields before showing dialog 2. With statistics, the title gains the current song and a
 * multi-line status block is built from string resources; without them, only the item's title and
 * description appear.
 */
package com.teldelor.devro.tamir01;

final class MetadataCallback implements MetadataCallback2 {
    final Audio82705 audio;
    final AudioItem item;

    MetadataCallback(Audio82705 audio82705, AudioItem audioItem) {
        this.audio = audio82705;
        this.item = audioItem;
    }

    public final void onStreamInfo(StreamStats streamStats) {
        audio.removeDialog(3);
        audio.pendingInfoItem = null;
        // A null result and the instance returned by StreamStats.empty(), compared by identity,
        // are handled alike.
        if (streamStats == null || streamStats == StreamStats.empty()) {
            audio.trackInfoTitle = this.item.getTitle();
            audio.trackInfoShoutcast = "";
        } else {
            String separator = System.getProperty("line.separator");
            if (streamStats.getSongTitle().length() > 0) {
                // Example: item title Radio with song Tune gives Radio, a blank line, then Tune.
                audio.trackInfoTitle = this.item.getTitle() + separator + separator + streamStats.getSongTitle();
            } else {
                audio.trackInfoTitle = this.item.getTitle();
            }
            // Five lines joined by the platform separator: online or offline by whether getStatus
            // is nonzero, then current and unique listeners, peak, maximum and bitrate, each
            // through a format resource.
            audio.trackInfoShoutcast = audio.getString(streamStats.getStatus() != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline) + separator + audio.getString(R.string.metadata_current_listeners, Integer.valueOf(streamStats.getCurrentListeners()), Integer.valueOf(streamStats.getUniqueListeners())) + separator + audio.getString(R.string.metadata_peak_listeners, Integer.valueOf(streamStats.getPeakListeners())) + separator + audio.getString(R.string.metadata_max_listeners, Integer.valueOf(streamStats.getMaxListeners())) + separator + audio.getString(R.string.metadata_bitrate, Integer.valueOf(streamStats.getBitrate()));
        }
        // Tag fields are blanked so values from an earlier track do not carry into this dialog.
        audio.trackInfoArtist = "";
        audio.trackInfoAlbum = "";
        audio.trackInfoYear = "";
        audio.trackInfoDescription = this.item.getDescription();
        // The dialog opens scrolled to the top, and clearing infoTask marks the lookup as
        // finished.
        audio.trackInfoScrollY = 0;
        audio.showingTrackInfo = true;
        audio.infoTask = null;
        audio.showDialog(2);
    }
}
