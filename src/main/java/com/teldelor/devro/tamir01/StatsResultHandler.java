/*
 * When stats arrive, drops progress dialog 3 and both pending-request fields, puts the title and a
 * five-line stats block into Audio82704's track info fields, blanks artist, album and year, and
 * opens the dialog scrolled to the top.
 */
package com.teldelor.devro.tamir01;

/**
 * Builds the track info text from stream stats for Audio82704 and shows dialog 2.
 */
final class StatsResultHandler implements MetadataCallback2 {

	final Audio82704 activity;
	final AudioItem item;
	
	StatsResultHandler(final Audio82704 activity, final AudioItem item) {
		this.activity = activity;
		this.item = item;
	}
	
	@Override
    public final void onStreamInfo(final StreamStats stats) {
        // Remove the progress dialog
        activity.removeDialog(3);
        // Cleared here and infoTask cleared below, so neither request reference outlives the
        // result.
        activity.gettingTrackInfo = null;
        
        // Load the stream stats
        if (stats != null && stats != StreamStats.empty()) {
            // The line separator comes from the platform, not a fixed character.
            final String EOLchar = System.getProperty("line.separator");

            // Load the track title
            String trackTitle;
            // For example, item title "Radio" and song "News" give "Radio", a blank line, then
            // "News".
            if (stats.getSongTitle().length() > 0) {
            	trackTitle = item.getTitle() + EOLchar + EOLchar + stats.getSongTitle();
            } else {
            	trackTitle = item.getTitle();
            }
            activity.trackInfoTitle = trackTitle;
            
            // Load the stream stats
            final StringBuilder result = new StringBuilder();
            // Any nonzero status counts as online.
            final String streamStatus = stats.getStatus() != 0 ? activity.getString(R.string.metadata_status_online) : activity.getString(R.string.metadata_status_offline);
            result.append(streamStatus);
            result.append(EOLchar);
            // The format gets two arguments: the current listener count and the unique listener
            // count.
            final String currentListeners = activity.getString(R.string.metadata_current_listeners, stats.getCurrentListeners(), stats.getUniqueListeners());
            result.append(currentListeners);
            result.append(EOLchar);
            final String peakListeners = activity.getString(R.string.metadata_peak_listeners, stats.getPeakListeners());
            result.append(peakListeners);
            result.append(EOLchar);
            final String maxListeners = activity.getString(R.string.metadata_max_listeners, stats.getMaxListeners());
            result.append(maxListeners);
            result.append(EOLchar);
            final String bitRate = activity.getString(R.string.metadata_bitrate, stats.getBitrate());
            // The last line gets no trailing separator, so the block is five lines with no blank
            // line at its end.
            result.append(bitRate);
            activity.trackInfoShoutcast = result.toString();
        } else {
            // Load the track title
            activity.trackInfoTitle = item.getTitle();
            activity.trackInfoShoutcast = "";
        }
        
        // Load the rest of the track info
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        // The description comes from the item in both branches.
        activity.trackInfoDescription = item.getDescription();
        
        // Show track info
        activity.trackInfoScrollY = 0;
        activity.showingTrackInfo = true;
        activity.infoTask = null;
        activity.showDialog(2);
    }
	
}
