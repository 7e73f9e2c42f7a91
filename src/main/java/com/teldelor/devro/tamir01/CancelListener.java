/*
 * When the dialog it is attached to is cancelled, it clears the activity's showingTrackInfo flag,
 * so the track-info dialog is treated as closed.
 */
package com.teldelor.devro.tamir01;

import android.content.DialogInterface;

final class CancelListener implements android.content.DialogInterface.OnCancelListener {
    CancelListener(Audio82712 activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialoginterface) {
        activity.showingTrackInfo = false;
    }

    final Audio82712 activity;
}
