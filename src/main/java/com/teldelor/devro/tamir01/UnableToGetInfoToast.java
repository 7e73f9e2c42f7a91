package com.teldelor.devro.tamir01;

import android.widget.Toast;

final class UnableToGetInfoToast implements Runnable {
    UnableToGetInfoToast(Audio82712 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.removeDialog(3);
        // Dialog 3 is removed first. Duration 1 is Toast.LENGTH_LONG.
        Toast.makeText(activity, R.string.unable_to_get_track_info, 1).show();
    }

    final Audio82712 activity;
}
