/*
 * Turns a TrackInfo result into Audio82619's track info fields and shows the track info dialog,
 * after removing the progress dialog and clearing the pending track and current task.
 */
package com.teldelor.devro.tamir01;

final class TrackInfoResultHandler implements TrackInfoListener2 {

	final Audio82619 activity;
	final AudioItem item;
	
	TrackInfoResultHandler(final Audio82619 activity, final AudioItem item) {
		this.activity = activity;
		this.item = item;
	}
	
	@Override
    public final void onTrackInfo(final TrackInfo trackInfo) {
        // Remove the progress dialog
        activity.removeDialog(Audio82619.DIALOG_GETTING_TRACK_INFO);
        Audio82619.clearPendingTrack(activity);
        
        // Load the track info
        activity.trackInfoTitle = item.getTitle();
        // A null result gives empty artist, album and year, so values from an earlier track don't
        // carry over.
        if (trackInfo != null) {
            activity.trackInfoArtist = trackInfo.getArtist();
            activity.trackInfoAlbum = trackInfo.getAlbum();
            activity.trackInfoYear = trackInfo.getYear();
        } else {
            activity.trackInfoArtist = "";
            activity.trackInfoAlbum = "";
            activity.trackInfoYear = "";
        }
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.getDescription();
        
        // Show track info
        Audio82619.resetTrackInfoScrollY(activity);
        activity.showingTrackInfo = true;
        // The current task is cleared before showDialog, so nothing still counts the lookup as
        // running while the dialog is shown.
        Audio82619.clearCurrentTask(activity);
        activity.showDialog(Audio82619.DIALOG_TRACK_INFO);
    }
	
}
