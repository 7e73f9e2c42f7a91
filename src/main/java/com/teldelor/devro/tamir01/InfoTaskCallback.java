package com.teldelor.devro.tamir01;

// Fills the track info fields from the received stream statistics and shows the info dialog.
final class InfoTaskCallback implements MetadataCallback2 {

    final Audio82619 activity;
    final AudioItem item;

    InfoTaskCallback(Audio82619 outer, AudioItem item) {
        this.activity = outer;
        this.item = item;
    }

    @Override
    public final void onStreamInfo(StreamStats streamStats) {
        activity.removeDialog(Audio82619.DIALOG_GETTING_TRACK_INFO);
        Audio82619.clearPendingTrack(activity);
        // StreamStats.empty() is compared by identity; it or null yields only the item title and no
        // statistics.
        if (streamStats != null && streamStats != StreamStats.empty()) {
            String lineSep = System.getProperty("line.separator");
            if (streamStats.getSongTitle().length() > 0) {
                // A non-empty song title goes below the title after a blank line: "A" and "B" become A,
                // empty line, B.
                activity.trackInfoTitle = item.getTitle() + lineSep + lineSep + streamStats.getSongTitle();
            } else {
                activity.trackInfoTitle = item.getTitle();
            }
            StringBuilder sb = new StringBuilder();
            // Any non-zero status counts as online.
            String statusStr = streamStats.getStatus() != 0
                    ? activity.getString(R.string.metadata_status_online)
                    : activity.getString(R.string.metadata_status_offline);
            sb.append(statusStr).append(lineSep);
            sb.append(activity.getString(R.string.metadata_current_listeners,
                    Integer.valueOf(streamStats.getCurrentListeners()), Integer.valueOf(streamStats.getUniqueListeners()))).append(lineSep);
            sb.append(activity.getString(R.string.metadata_peak_listeners,
                    Integer.valueOf(streamStats.getPeakListeners()))).append(lineSep);
            sb.append(activity.getString(R.string.metadata_max_listeners,
                    Integer.valueOf(streamStats.getMaxListeners()))).append(lineSep);
            // The last line gets no trailing separator.
            sb.append(activity.getString(R.string.metadata_bitrate,
                    Integer.valueOf(streamStats.getBitrate())));
            activity.trackInfoShoutcast = sb.toString();
        } else {
            activity.trackInfoTitle = item.getTitle();
            activity.trackInfoShoutcast = "";
        }
        // Stream info never fills artist, album or year.
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoDescription = item.getDescription();
        Audio82619.resetTrackInfoScrollY(activity);
        activity.showingTrackInfo = true;
        Audio82619.clearCurrentTask(activity);
        activity.showDialog(Audio82619.DIALOG_TRACK_INFO);
    }
}
