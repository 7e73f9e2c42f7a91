/*
 * Sets the Audio82297 showingTrackInfo flag to false for any button of its dialog, because which
 * is never read.
 */
package com.teldelor.devro.tamir01;

import android.content.DialogInterface;

// OnClickListener for the info dialog button
final class OkClickListener implements DialogInterface.OnClickListener {

    final Audio82297 activity;

    OkClickListener(Audio82297 activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        activity.showingTrackInfo = false;
    }
}
