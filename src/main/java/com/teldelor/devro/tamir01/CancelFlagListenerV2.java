/*
 * Clears the activity's showingTrackInfo flag when the attached dialog is cancelled rather than
 * closed by a button.
 */
package com.teldelor.devro.tamir01;

import android.content.DialogInterface;

// OnCancelListener for the TrackInfo dialog.
final class CancelFlagListenerV2 implements DialogInterface.OnCancelListener {

    final Audio82713 activity;

    CancelFlagListenerV2(Audio82713 outer) {
        this.activity = outer;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        activity.showingTrackInfo = false;
    }
}
