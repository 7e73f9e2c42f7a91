/*
 * Removes dialog 3 and then shows a long toast with the unable_to_get_track_info message on
 * Audio82712.
 */
package com.teldelor.devro.tamir01;

import android.widget.Toast;

final class UnableToGetInfoToast implements Runnable {
    UnableToGetInfoToast(Audio82712 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.removeDialog(3);
        // Dialog 3 is removed first.
        Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }

    final Audio82712 activity;
}
