package com.teldelor.devro.tamir01;

/**
 * Fills the track info fields from stream stats, then swaps the loading dialog 3 for the info
 * dialog 2.
 */
final class MetadataResultListener implements MetadataCallback2
{
	final Audio82709 activity;
	final AudioItem item;
	
	MetadataResultListener(final Audio82709 activity, final AudioItem item)
	{
		this.activity = activity;
		this.item = item;
	}

	// runs in UI thread
    @Override
	public final void onMetadataReceived(final StreamStats streamStats)
	{
		// remove track info dialog
		this.activity.removeDialog(3);
		
		// reset track info
		Audio82709.resetTrackInfo(activity);

		// if stream stats exist, and are not empty
		if ((streamStats != null) && (streamStats != StreamStats.empty()))
		{
			// get line separator
			final String newLine = System.getProperty("line.separator");

			// if title has been populated
			if (streamStats.getTitle().length() > 0)
			{
				// The stream title goes under the item title after a blank line, e.g. "Station",
				// newline, newline, "Song".
				this.activity.trackInfoTitle = this.item.getTitle() + newLine + newLine + streamStats.getTitle();
			}
			else
			{
				this.activity.trackInfoTitle = this.item.getTitle();
			}
			
			// update Shoutcast field
			this.activity.trackInfoShoutcast = (streamStats.getStreamStatus() != 0 ? this.activity.getString(R.string.metadata_status_online) : this.activity.getString(R.string.metadata_status_offline)) + newLine +
							                                    this.activity.getString(R.string.metadata_current_listeners, streamStats.getCurrentListeners(), streamStats.getUniqueListeners()) + newLine +
							                                    this.activity.getString(R.string.metadata_peak_listeners, streamStats.getPeakListeners()) + newLine +
							                                    this.activity.getString(R.string.metadata_max_listeners, streamStats.getMaxListeners()) + newLine +
							                                    this.activity.getString(R.string.metadata_bitrate, streamStats.getBitrate());
		}
		else
		{
			// Taken when the stats are null or are the very StreamStats.empty() instance, matched
			// by reference.
			this.activity.trackInfoTitle = this.item.getTitle();
			this.activity.trackInfoShoutcast = "";
		}
		
		// For a stream these fields are always blank. Location always comes from the item.
		this.activity.trackInfoArtist = "";
		this.activity.trackInfoAlbum = "";
		this.activity.trackInfoYear = "";
		this.activity.trackInfoLocation = this.item.getLocation();

		// populate track info
		Audio82709.populateTrackInfo(this.activity);

		// show track info
		this.activity.showingTrackInfo = true;
		
		// reset task status
		Audio82709.resetTaskState(this.activity);
		// The fields are set and populated before the dialog is shown.
		this.activity.showDialog(2);
	}
}
