package com.teldelor.devro.tamir01;

import android.view.View;

final class BlinkVisibility implements Runnable {
    final Audio82708 audio;

    BlinkVisibility(Audio82708 activity) {
        audio = activity;
    }

    /**
     * Each run flips the view between visible and invisible, so repeated posts make it blink.
     * timeVisible holds the current phase.
     */
    public final void run() {
        if (audio.timeCurrentView == null) {
            return;
        }
        if (audio.timeVisible) {
            audio.timeCurrentView.setVisibility(View.VISIBLE);
        } else {
            audio.timeCurrentView.setVisibility(View.INVISIBLE);
        }
        audio.timeVisible = !audio.timeVisible;
    }
}
