/*
 * Sets the Audio82297 showingTrackInfo flag to false when its dialog is cancelled, without needing
 * a button click.
 */
package com.teldelor.devro.tamir01;

import android.content.DialogInterface;

// OnCancelListener for the TrackInfo dialog
final class DialogCancelListener implements DialogInterface.OnCancelListener {

    final Audio82297 activity;

    DialogCancelListener(Audio82297 activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        activity.showingTrackInfo = false;
    }
}
