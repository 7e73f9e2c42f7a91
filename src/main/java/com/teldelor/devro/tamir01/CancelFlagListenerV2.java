package com.teldelor.devro.tamir01;

import android.content.DialogInterface;

// OnCancelListener for the TrackInfo dialog.
final class CancelFlagListenerV2 implements DialogInterface.OnCancelListener {

    final PlaylistActivityV2 activity;

    CancelFlagListenerV2(PlaylistActivityV2 outer) {
        this.activity = outer;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        // Cancelling bypasses the OK button, so the flag must be cleared here too.
        activity.showingTrackInfo = false;
    }
}
