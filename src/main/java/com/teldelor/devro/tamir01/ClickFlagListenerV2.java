/*
 * Clears showingTrackInfo on any click of the attached dialog; which is never read, so every
 * button has the same effect.
 */
package com.teldelor.devro.tamir01;

import android.content.DialogInterface;

// OnClickListener for the info dialog button.
final class ClickFlagListenerV2 implements DialogInterface.OnClickListener {

    final Audio82713 activity;

    ClickFlagListenerV2(Audio82713 outer) {
        this.activity = outer;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        activity.showingTrackInfo = false;
    }
}
