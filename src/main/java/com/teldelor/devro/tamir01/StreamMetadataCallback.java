/*
 * Receives stream statistics for an item and shows dialog 2. It builds a title that may include
 * the current song and a status block of several lines, and it clears the artist, album and year.
 */
package com.teldelor.devro.tamir01;

final class StreamMetadataCallback implements MetadataCallback2 {
    final Audio82708 audio;
    final AudioItem item;

    StreamMetadataCallback(Audio82708 activity,
                           AudioItem audioItem) {
        audio = activity;
        item = audioItem;
    }

    @Override
    public final void onStreamInfo(StreamStats stats) {
        audio.removeDialog(3);
        audio.pendingTrackInfoItem = null;
        // A null result, or one equal to StreamStats.empty(), keeps the item's plain title and
        // leaves the status block empty.
        if ((stats == null) || (stats == StreamStats.empty())) {
            audio.trackInfoTitle = item.getTitle();
            audio.trackInfoShoutcast = "";
        } else {
            String sep = System.getProperty("line.separator");
            // A non-empty song title is added after a blank line. For example, with line.separator
            // set to "\n", the title "Radio" and the song "Tune" give "Radio\n\nTune".
            if (stats.getSongTitle().length() > 0) {
                audio.trackInfoTitle = item.getTitle() + sep + sep
                        + stats.getSongTitle();
            } else {
                audio.trackInfoTitle = item.getTitle();
            }
            // The status block is five lines joined by the separator: online or offline, current
            // and unique listeners, peak listeners, max listeners and bitrate. Any nonzero status
            // counts as online.
            audio.trackInfoShoutcast = (
                    (stats.getStatus() != 0 ?
                            audio.getString(R.string.metadata_status_online) :
                            audio.getString(R.string.metadata_status_offline)) + sep
                            + audio.getString(R.string.metadata_current_listeners,
                            new Object[]{Integer.valueOf(stats.getCurrentListeners()),
                                    Integer.valueOf(stats.getUniqueListeners())}) + sep
                            + audio.getString(R.string.metadata_peak_listeners,
                            new Object[]{Integer.valueOf(stats.getPeakListeners())}) + sep
                            + audio.getString(R.string.metadata_max_listeners,
                            new Object[]{Integer.valueOf(stats.getMaxListeners())}) + sep
                            + audio.getString(R.string.metadata_bitrate,
                            new Object[]{Integer.valueOf(stats.getBitrate())}));
        }
        audio.trackInfoArtist = "";
        audio.trackInfoAlbum = "";
        audio.trackInfoYear = "";
        audio.trackInfoDescription = item.getDescription();
        audio.trackInfoScrollY = 0;
        // The flag is raised and the task cleared only after every field is set, and dialog 2 is
        // shown last.
        audio.showingTrackInfo = true;
        audio.trackInfoTask = null;
        audio.showDialog(2);
    }
}
