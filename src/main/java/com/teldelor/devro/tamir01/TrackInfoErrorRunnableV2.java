package com.teldelor.devro.tamir01;

import android.widget.Toast;

// Closes the progress dialog and reports that no track info could be fetched.
final class TrackInfoErrorRunnableV2 implements Runnable {

    final Audio82713 activity;

    TrackInfoErrorRunnableV2(Audio82713 outer) {
        this.activity = outer;
    }

    @Override
    public final void run() {
        // Dialog 3 is removed on failure as on success, so it is rebuilt when next shown.
        activity.removeDialog(3);
        Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
