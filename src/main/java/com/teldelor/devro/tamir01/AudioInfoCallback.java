package com.teldelor.devro.tamir01;

/**
 * Fills the owner's track-info fields from a stream result and then opens dialog 2.
 */
final class AudioInfoCallback implements MetadataCallback2 {

    final Audio82297 owner;
    final AudioItem item;

    AudioInfoCallback(final Audio82297 owner, final AudioItem item) {
        this.owner = owner;
        this.item = item;
    }

    public final void onStreamInfo(final StreamStats result) {
        // Let the user know that the retrieval operation is complete.
        owner.removeDialog(Audio82297.DIALOG_GETTING_TRACK_INFO);
        owner.pendingTrack = null;
        // Null and the shared empty instance are treated alike. The comparison is by reference, so
        // only that exact instance counts as empty.
        if ((result != null) && (result != StreamStats.empty())) {
            // Set title of track info.
            final String separator =
                    System.getProperty("line.separator");
            // The song title goes after a blank line, and only when it is non-empty.
            if (result.getSongTitle().length() > 0)
                owner.trackInfoTitle = item.getTitle() +
                        separator + separator + result.getSongTitle();
            else
                owner.trackInfoTitle = item.getTitle();
            // Set data and let the user see the results.
            final StringBuilder text = new StringBuilder(
                    result.getStatus() != 0 ?
                            owner.getString(R.string.metadata_status_online) :
                            owner.getString(R.string.metadata_status_offline))
                    .append(separator)
                    .append(
                            owner.getString(R.string.metadata_current_listeners,
                                    result.getCurrentListeners(),
                                    result.getUniqueListeners()))
                    .append(separator)
                    .append(
                            owner.getString(R.string.metadata_peak_listeners,
                                    result.getPeakListeners()))
                    .append(separator)
                    .append(
                            owner.getString(R.string.metadata_max_listeners,
                                    result.getMaxListeners()))
                    .append(separator)
                    .append(
                            owner.getString(R.string.metadata_bitrate,
                                    result.getBitrate()));
            owner.trackInfoShoutcast = text.toString();
        } else {
            // Set title to just the item title and set other metadata to empty
            owner.trackInfoTitle = item.getTitle();
            owner.trackInfoShoutcast = "";
        }

        // Cleared on both paths. Details always come from the item, not from the stream result.
        owner.trackInfoArtist = "";
        owner.trackInfoAlbum = "";
        owner.trackInfoYear = "";
        owner.trackInfoDescription = item.getDescription();
        owner.trackInfoScrollY = 0;
        owner.showingTrackInfo = true;
        owner.pendingTask = null;
        // Opened only after all fields are set and the task is cleared.
        owner.showDialog(Audio82297.DIALOG_TRACK_INFO);
    }
}
