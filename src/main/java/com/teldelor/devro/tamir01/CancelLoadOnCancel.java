package com.teldelor.devro.tamir01;

import android.content.DialogInterface;

final class CancelLoadOnCancel implements DialogInterface.OnCancelListener {
    final Audio82707 audio;

    CancelLoadOnCancel(Audio82707 activity) {
        audio = activity;
    }

    /**
     * Does nothing when there is no load task. cancel(true) lets AsyncTask interrupt a running
     * worker.
     */
    public final void onCancel(DialogInterface dialog) {
        if (audio.loadTask != null) {
            audio.loadTask.cancel(true);
            Audio82707.refreshInfoPanel(audio);
            Audio82707.resetInfoState(audio);
            audio.removeDialog(3);
        }
    }
}
