/*
 * Flips the current time label between shown and hidden on each run, keeping the phase in the
 * screen's timeVisible flag. It does not reschedule itself, so the blink rate depends on whoever
 * posts it.
 */
package com.teldelor.devro.tamir01;

import android.view.View;

// Toggles the visibility of the current time view on each run.
final class BlinkRunnableV2 implements Runnable {

    final Audio82713 activity;

    BlinkRunnableV2(Audio82713 outer) {
        this.activity = outer;
    }

    @Override
    public final void run() {
        // With no view the flag is not flipped, so blinking resumes in the same phase.
        if (activity.currentTimeView != null) {
            if (activity.timeVisible) {
                activity.currentTimeView.setVisibility(View.VISIBLE);
            } else {
                activity.currentTimeView.setVisibility(View.INVISIBLE);
            }
            // Flipping each run makes successive runs alternate shown and hidden.
            activity.timeVisible = !activity.timeVisible;
        }
    }
}
