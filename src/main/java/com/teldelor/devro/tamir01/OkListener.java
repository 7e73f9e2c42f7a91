/*
 * When the dialog button it is attached to is clicked, it clears the Audio82712 activity's
 * showingTrackInfo flag.
 */
package com.teldelor.devro.tamir01;

import android.content.DialogInterface;

final class OkListener implements android.content.DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialoginterface, int i) {
        activity.showingTrackInfo = false;
    }

    final Audio82712 activity;

    OkListener(Audio82712 activity) {
        this.activity = activity;
    }
}
