/*
 * On failure, removes the getting-track-info dialog and shows a long toast; the pending track,
 * current task and showingTrackInfo are left as they are.
 */
package com.teldelor.devro.tamir01;

import android.widget.Toast;

final class TrackInfoErrorTask implements Runnable {

	final Audio82619 activity;

	TrackInfoErrorTask(final Audio82619 activity) {
		this.activity = activity;
	}
	
	@Override
	public final void run() {
	    // Remove the progress dialog
        activity.removeDialog(Audio82619.DIALOG_GETTING_TRACK_INFO);
        
        // Show error message
        Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
	
}
