package com.teldelor.devro.tamir01;

/**
 * Shows the info dialog with only the item's title and description. Every other field is blank.
 */
final class ShowTrackInfoRunnable implements Runnable
{
	final Audio82704 activity;
	final AudioItem item;
	
	ShowTrackInfoRunnable(final Audio82704 activity, final AudioItem item)
	{
		this.activity = activity;
		this.item = item;
	}
	
	// runs in UI thread
	@Override
	public final void run()
	{
		// remove track info dialog
		this.activity.removeDialog(3);
		
		// reset track info
		this.activity.gettingTrackInfo = null;
		
		// reset task status
		this.activity.infoTask = null;
		
		this.activity.trackInfoTitle = this.item.getTitle();
		this.activity.trackInfoArtist = "";
		this.activity.trackInfoAlbum = "";
		this.activity.trackInfoYear = "";
		this.activity.trackInfoShoutcast = "";
		this.activity.trackInfoDescription = this.item.getDescription();
		
		// populate track info
		this.activity.trackInfoScrollY = 0;

		// show track info
		this.activity.showingTrackInfo = true;

		// showingTrackInfo is already true when the dialog opens.
		this.activity.showDialog(2);
	}
}
