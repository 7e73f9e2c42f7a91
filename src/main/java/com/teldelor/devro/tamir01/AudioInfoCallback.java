package com.teldelor.devro.tamir01;

/**
 * Fills the owner's track-info fields from a stream result and then opens dialog 2.
 */
final class AudioInfoCallback implements StreamInfoListener {

    final Audio82297 owner;
    final AudioItem item;

    AudioInfoCallback(final Audio82297 owner, final AudioItem item) {
        this.owner = owner;
        this.item = item;
    }

    public final void onMetadataLoaded(final ShoutcastInfo result) {
        // Let the user know that the retrieval operation is complete.
        owner.removeDialog(3);
        owner.updateProgress();
        // Null and the shared empty instance are treated alike. The comparison is by reference, so
        // only that exact instance counts as empty.
        if ((result != null) && (result != ShoutcastInfo.empty())) {
            // Set title of track info.
            final String separator =
                    System.getProperty("line.separator");
            // The description goes after a blank line, and only when it is non-empty.
            if (result.getDescription().length() > 0)
                owner.trackInfoTitle = item.getTitle() +
                        separator + separator + result.getDescription();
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
                                    result.getTotalListeners()))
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
        owner.trackInfoDetails = item.getDetails();
        owner.updateTrackInfo();
        owner.showingTrackInfo = true;
        owner.refreshLists();
        // Opened only after all fields, the track info and the lists are updated.
        owner.showDialog(2);
    }
}
