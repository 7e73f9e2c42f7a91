package com.teldelor.devro.tamir01;

/**
 * Shows the info dialog with only the item's title and location. Every other field is blank.
 */
final class ShowTrackInfoRunnable implements Runnable
{
	final Audio82709 activity;
	final AudioItem item;
	
	ShowTrackInfoRunnable(final Audio82709 activity, final AudioItem item)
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
		Audio82709.resetTrackInfo(this.activity);
		
		// reset task status
		Audio82709.resetTaskState(this.activity);
		
		this.activity.trackInfoTitle = this.item.getTitle();
		this.activity.trackInfoArtist = "";
		this.activity.trackInfoAlbum = "";
		this.activity.trackInfoYear = "";
		this.activity.trackInfoShoutcast = "";
		this.activity.trackInfoLocation = this.item.getLocation();
		
		// populate track info
		Audio82709.populateTrackInfo(this.activity);

		// show track info
		this.activity.showingTrackInfo = true;

		// showingTrackInfo is already true when the dialog opens.
		this.activity.showDialog(2);
	}
}
