/*
 * When the dialog it is attached to is cancelled, clears Audio82619's showingTrackInfo flag and
 * changes nothing else.
 */
package com.teldelor.devro.tamir01;

import android.content.DialogInterface;

final class CancelDialogHandler implements DialogInterface.OnCancelListener {

	final Audio82619 activity;
	
	CancelDialogHandler(final Audio82619 activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onCancel(final DialogInterface dialog) {
		activity.showingTrackInfo = false;
	}
	
}
