/*
 * Builds the track-info dialog text for a stream from its stats. The title gets the current song
 * appended, and a block of status, listener and bitrate lines is added. It then clears the pending
 * lookup state and shows dialog 2. Null or placeholder stats show only the item's title and
 * description.
 */
package com.teldelor.devro.tamir01;

final class StreamInfoCallback2 implements MetadataCallback2 {
    StreamInfoCallback2(Audio82712 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onStreamInfo(StreamStats streamStats) {
        // Dialog 3 is dropped first and pendingTrack cleared, so no lookup counts as pending.
        activity.removeDialog(3);
        activity.pendingTrack = null;
        // The check compares by reference with StreamStats.empty(), so only that exact instance
        // counts as no data.
        if(streamStats != null && streamStats != StreamStats.empty()) {
            // The platform line separator joins every line of the title and the stats text.
            String newline = System.getProperty("line.separator");
            String icyTitle = streamStats.getSongTitle();
            // A non-empty song title is placed after a blank line. For example, item "Radio" and
            // song "Tune" give "Radio", an empty line, then "Tune".
            if(icyTitle.length() > 0)
                activity.trackInfoTitle = (new StringBuilder()).append(item.getTitle()).append(newline).append(newline).append(icyTitle).toString();
            else
                activity.trackInfoTitle = item.getTitle();
            // Any non-zero status reads as online, and zero reads as offline.
            String icyLabel = streamStats.getStatus() != 0 ? activity.getString(R.string.metadata_status_online) : activity.getString(R.string.metadata_status_offline);
            int currentListeners = streamStats.getCurrentListeners();
            int uniqueListeners = streamStats.getUniqueListeners();
            int peakListeners = streamStats.getPeakListeners();
            int limitListeners = streamStats.getMaxListeners();
            // All five counts are read before the text is built and formatted through their string
            // resources.
            int kbps = streamStats.getBitrate();
            // The text has one line each for status, current and unique listeners, peak, limit and
            // bitrate.
            activity.trackInfoShoutcast = (new StringBuilder()).append(icyLabel).append(newline).append(activity.getString(R.string.metadata_current_listeners, new Object[] {
                Integer.valueOf(currentListeners), Integer.valueOf(uniqueListeners)
            })).append(newline).append(activity.getString(R.string.metadata_peak_listeners, new Object[] {
                Integer.valueOf(peakListeners)
            })).append(newline).append(activity.getString(R.string.metadata_max_listeners, new Object[] {
                Integer.valueOf(limitListeners)
            })).append(newline).append(activity.getString(R.string.metadata_bitrate, new Object[] {
                Integer.valueOf(kbps)
            })).toString();
        } else
        {
            // Without stats the dialog shows the plain title and no stats block.
            activity.trackInfoTitle = item.getTitle();
            activity.trackInfoShoutcast = "";
        }
        // Streams supply no artist, album or year here, so those are always blank.
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoDescription = item.getDescription();
        // Zero makes the next scroll runnable start the dialog at the top.
        activity.trackInfoScrollY = 0;
        activity.showingTrackInfo = true;
        // Clearing the task reference marks the lookup finished.
        activity.trackInfoTask = null;
        activity.showDialog(2);
    }

    final Audio82712 activity;
    final AudioItem item;
}
