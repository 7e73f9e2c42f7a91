package com.teldelor.devro.tamir01;

/**
 * Shows dialog 2 with only the item's title and description. Every other info field is emptied so
 * earlier values don't carry over.
 */
final class TrackInfoRunnable implements Runnable {

	final Audio82619 activity;
	final AudioItem item;
	
	TrackInfoRunnable(final Audio82619 activity, final AudioItem item) {
		this.activity = activity;
		this.item = item;
	}
	
	@Override
	public final void run() {
	    // Remove the progress dialog
        activity.removeDialog(Audio82619.DIALOG_GETTING_TRACK_INFO);
        Audio82619.clearPendingTrack(activity);
        Audio82619.clearCurrentTask(activity);
        
        // Load the track info
        activity.trackInfoTitle = item.getTitle();
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.getDescription();
        
        // Show track info
        Audio82619.resetTrackInfoScrollY(activity);
        activity.showingTrackInfo = true;
        activity.showDialog(Audio82619.DIALOG_TRACK_INFO);
	}
}
