/*
 * Handles stream statistics for one item in Audio82708: removes loading dialog 3, writes the track
 * info fields, then shows dialog 2. Statistics add the current song to the title and build a
 * status block from string resources; null or empty statistics leave just the item's title and
 * description.
 */
package com.teldelor.devro.tamir01;

final class MetadataCallbackB implements MetadataCallback2 {
    final Audio82708 audio;
    final AudioItem item;

    MetadataCallbackB(Audio82708 audio82708, AudioItem audioItem) {
        this.audio = audio82708;
        this.item = audioItem;
    }

    public final void onStreamInfo(StreamStats streamStats) {
        audio.removeDialog(3);
        audio.pendingTrackInfoItem = null;
        // Null and the StreamStats.empty() instance, matched by reference, take the same path.
        if (streamStats == null || streamStats == StreamStats.empty()) {
            audio.trackInfoTitle = this.item.getTitle();
            audio.trackInfoShoutcast = "";
        } else {
            String separator = System.getProperty("line.separator");
            if (streamStats.getSongTitle().length() > 0) {
                // Example: title Radio and song Tune become Radio, an empty line, then Tune, since
                // the separator is added twice.
                audio.trackInfoTitle = this.item.getTitle() + separator + separator + streamStats.getSongTitle();
            } else {
                audio.trackInfoTitle = this.item.getTitle();
            }
            // Builds five lines: online or offline by a nonzero getStatus, current and unique
            // listeners, peak listeners, maximum listeners and bitrate, each formatted from a
            // string resource.
            audio.trackInfoShoutcast = audio.getString(streamStats.getStatus() != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline) + separator + audio.getString(R.string.metadata_current_listeners, Integer.valueOf(streamStats.getCurrentListeners()), Integer.valueOf(streamStats.getUniqueListeners())) + separator + audio.getString(R.string.metadata_peak_listeners, Integer.valueOf(streamStats.getPeakListeners())) + separator + audio.getString(R.string.metadata_max_listeners, Integer.valueOf(streamStats.getMaxListeners())) + separator + audio.getString(R.string.metadata_bitrate, Integer.valueOf(streamStats.getBitrate()));
        }
        // Blanking the tag fields keeps an earlier track's artist, album or year out of this
        // dialog.
        audio.trackInfoArtist = "";
        audio.trackInfoAlbum = "";
        audio.trackInfoYear = "";
        audio.trackInfoDescription = this.item.getDescription();
        // Scroll starts at the top, and clearing trackInfoTask marks the lookup done.
        audio.trackInfoScrollY = 0;
        audio.showingTrackInfo = true;
        audio.trackInfoTask = null;
        audio.showDialog(2);
    }
}
