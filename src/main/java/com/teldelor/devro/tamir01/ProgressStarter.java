package com.teldelor.devro.tamir01;

import android.widget.Toast;

// Closes the progress dialog and reports that no track info could be fetched.
final class ProgressStarter implements Runnable {

    final Audio82297 activity;

    ProgressStarter(Audio82297 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        // Every outcome removes dialog 3, failure included.
        activity.removeDialog(Audio82297.DIALOG_GETTING_TRACK_INFO);
        Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
