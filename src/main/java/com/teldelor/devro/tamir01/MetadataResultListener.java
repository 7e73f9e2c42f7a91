package com.teldelor.devro.tamir01;

/**
 * Fills the track info fields from stream stats, then swaps the loading dialog 3 for the info
 * dialog 2.
 */
final class MetadataResultListener implements MetadataCallback2
{
	final Audio82708 activity;
	final AudioItem item;
	
	MetadataResultListener(final Audio82708 activity, final AudioItem item)
	{
		this.activity = activity;
		this.item = item;
	}

	// runs in UI thread
    @Override
	public final void onStreamInfo(final StreamStats streamStats)
	{
		// remove track info dialog
		this.activity.removeDialog(3);
		
		// reset track info
		this.activity.pendingTrackInfoItem = null;

		// if stream stats exist, and are not empty
		if ((streamStats != null) && (streamStats != StreamStats.empty()))
		{
			// get line separator
			final String newLine = System.getProperty("line.separator");

			// if title has been populated
			if (streamStats.getSongTitle().length() > 0)
			{
				// The stream title goes under the item title after a blank line, e.g. "Station",
				// newline, newline, "Song".
				this.activity.trackInfoTitle = this.item.getTitle() + newLine + newLine + streamStats.getSongTitle();
			}
			else
			{
				this.activity.trackInfoTitle = this.item.getTitle();
			}
			
			// update Shoutcast field
			this.activity.trackInfoShoutcast = (streamStats.getStatus() != 0 ? this.activity.getString(R.string.metadata_status_online) : this.activity.getString(R.string.metadata_status_offline)) + newLine +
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
		
		// For a stream these fields are always blank. The description always comes from the item.
		this.activity.trackInfoArtist = "";
		this.activity.trackInfoAlbum = "";
		this.activity.trackInfoYear = "";
		this.activity.trackInfoDescription = this.item.getDescription();

		// populate track info
		this.activity.trackInfoScrollY = 0;

		// show track info
		this.activity.showingTrackInfo = true;
		
		// reset task status
		this.activity.trackInfoTask = null;
		// The fields are set and populated before the dialog is shown.
		this.activity.showDialog(2);
	}
}
