package com.teldelor.devro.tamir01;

import android.view.View;

final class BlinkRunnable2 implements Runnable {
    final Audio82705 audio;

    BlinkRunnable2(Audio82705 audio82705) {
        this.audio = audio82705;
    }

    /**
     * Flips timeCurrent's visibility once per run. INVISIBLE rather than GONE keeps the view's
     * space, so the layout does not shift.
     */
    public final void run() {
        if (audio.timeCurrent != null) {
            if (audio.timeVisible) {
                audio.timeCurrent.setVisibility(View.VISIBLE);
            } else {
                audio.timeCurrent.setVisibility(View.INVISIBLE);
            }
            audio.timeVisible = !audio.timeVisible;
        }
    }
}
