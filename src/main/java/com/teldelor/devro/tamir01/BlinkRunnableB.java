package com.teldelor.devro.tamir01;

import android.view.View;

final class BlinkRunnableB implements Runnable {
    final Audio82707 audio;

    BlinkRunnableB(Audio82707 audio82707) {
        this.audio = audio82707;
    }

    /**
     * Flips currentTimeView's visibility on each run, with warned as the phase. INVISIBLE keeps
     * the view's space, so the layout holds still.
     */
    public final void run() {
        if (audio.currentTimeView != null) {
            if (audio.warned) {
                audio.currentTimeView.setVisibility(View.VISIBLE);
            } else {
                audio.currentTimeView.setVisibility(View.INVISIBLE);
            }
            audio.warned = !audio.warned;
        }
    }
}
