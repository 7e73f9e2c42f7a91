package com.teldelor.devro.tamir01;

import android.view.View;

// Toggles the visibility of the current time view on each run.
final class BlinkRunnable implements Runnable {

    final PlaylistActivityV2 activity;

    BlinkRunnable(PlaylistActivityV2 outer) {
        this.activity = outer;
    }

    @Override
    public final void run() {
        // With no view the flag is not flipped, so blinking resumes in the same phase.
        if (activity.currentTimeView != null) {
            if (activity.loadPending) {
                activity.currentTimeView.setVisibility(View.VISIBLE);
            } else {
                activity.currentTimeView.setVisibility(View.INVISIBLE);
            }
            // Flipping each run makes successive runs alternate shown and hidden.
            activity.loadPending = !activity.loadPending;
        }
    }
}
