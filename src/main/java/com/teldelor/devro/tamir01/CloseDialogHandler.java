/*
 * Whichever button is clicked, only clears Audio82619's showingTrackInfo flag; the dialog handles
 * its own dismissal.
 */
package com.teldelor.devro.tamir01;

import android.content.DialogInterface;

final class CloseDialogHandler implements DialogInterface.OnClickListener {

	final Audio82619 activity;
	
	CloseDialogHandler(final Audio82619 activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onClick(final DialogInterface dialog, final int which) { activity.showingTrackInfo = false; }
	
}
