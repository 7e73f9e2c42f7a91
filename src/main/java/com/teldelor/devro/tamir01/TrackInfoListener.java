package com.teldelor.devro.tamir01;

/**
 * Fills track info from loaded tag data, then swaps the loading dialog 3 for the info dialog 2.
 */
final class TrackInfoListener implements TrackInfoListener2
{
	final Audio82704 activity;
	final AudioItem item;
	
	TrackInfoListener(final Audio82704 activity, final AudioItem item)
	{
		this.activity = activity;
		this.item = item;
	}

	// runs in UI thread
	@Override
	public final void onTrackInfo(final TrackInfo trackInfo)
	{
		// remove track info dialog
		this.activity.removeDialog(3);
		
		// reset track info
		this.activity.gettingTrackInfo = null;
		
		this.activity.trackInfoTitle = this.item.getTitle();
		
		// With null trackInfo, artist, album and year stay blank. Title and description always come
		// from the item.
		if (trackInfo != null)
		{
			this.activity.trackInfoArtist = trackInfo.getArtist();
			this.activity.trackInfoAlbum = trackInfo.getAlbum();
			this.activity.trackInfoYear = trackInfo.getYear();
		}
		else
		{
			this.activity.trackInfoArtist = "";
			this.activity.trackInfoAlbum = "";
			this.activity.trackInfoYear = "";
		}
		
		// There is never stream status for this path.
		this.activity.trackInfoShoutcast = "";
		this.activity.trackInfoDescription = this.item.getDescription();
		
		// populate track info
		this.activity.trackInfoScrollY = 0;

		// show track info
		this.activity.showingTrackInfo = true;
		
		// reset task status
		this.activity.infoTask = null;
		// Task state is reset before the info dialog opens.
		this.activity.showDialog(2);
	}
}
