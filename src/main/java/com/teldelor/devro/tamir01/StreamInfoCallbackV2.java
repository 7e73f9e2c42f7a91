package com.teldelor.devro.tamir01;

// Fills the track info fields from the received stream statistics and shows the info dialog.
final class StreamInfoCallback implements MetadataCallback2 {

    final PlaylistActivityV2 activity;
    final AudioItem item;

    StreamInfoCallback(PlaylistActivityV2 outer, AudioItem item) {
        this.activity = outer;
        this.item = item;
    }

    @Override
    public final void onStreamInfo(StreamStats streamStats) {
        activity.removeDialog(3);
        PlaylistActivityV2.clearTrackInfo(activity);
        // StreamStats.a() is compared by identity; it or null yields only the item title and no
        // statistics.
        if (streamStats != null && streamStats != StreamStats.a()) {
            String lineSep = System.getProperty("line.separator");
            if (streamStats.h().length() > 0) {
                // A non-empty h() goes below the title after a blank line: "A" and "B" become A,
                // empty line, B.
                activity.trackInfoTitle = item.c() + lineSep + lineSep + streamStats.h();
            } else {
                activity.trackInfoTitle = item.c();
            }
            StringBuilder sb = new StringBuilder();
            // Any non-zero c() counts as online.
            String statusStr = streamStats.c() != 0
                    ? activity.getString(R.string.metadata_status_online)
                    : activity.getString(R.string.metadata_status_offline);
            sb.append(statusStr).append(lineSep);
            sb.append(activity.getString(R.string.metadata_current_listeners,
                    Integer.valueOf(streamStats.b()), Integer.valueOf(streamStats.f()))).append(lineSep);
            sb.append(activity.getString(R.string.metadata_peak_listeners,
                    Integer.valueOf(streamStats.d()))).append(lineSep);
            sb.append(activity.getString(R.string.metadata_max_listeners,
                    Integer.valueOf(streamStats.e()))).append(lineSep);
            // The last line gets no trailing separator.
            sb.append(activity.getString(R.string.metadata_bitrate,
                    Integer.valueOf(streamStats.g())));
            activity.trackInfoShoutcast = sb.toString();
        } else {
            activity.trackInfoTitle = item.c();
            activity.trackInfoShoutcast = "";
        }
        // Stream info never fills artist, album or year.
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoUrl = item.d();
        PlaylistActivityV2.refreshTrackInfo(activity);
        activity.showingTrackInfo = true;
        PlaylistActivityV2.updateTrackInfoPanel(activity);
        activity.showDialog(2);
    }
}
