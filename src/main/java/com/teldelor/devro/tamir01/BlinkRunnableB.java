package com.teldelor.devro.tamir01;

import android.view.View;

final class BlinkRunnableB implements Runnable {
    final Audio82708 audio;

    BlinkRunnableB(Audio82708 audio82708) {
        this.audio = audio82708;
    }

    /**
     * Flips timeCurrentView's visibility on each run, with timeVisible as the phase. INVISIBLE
     * keeps the view's space, so the layout holds still.
     */
    public final void run() {
        if (audio.timeCurrentView != null) {
            if (audio.timeVisible) {
                audio.timeCurrentView.setVisibility(View.VISIBLE);
            } else {
                audio.timeCurrentView.setVisibility(View.INVISIBLE);
            }
            audio.timeVisible = !audio.timeVisible;
        }
    }
}
