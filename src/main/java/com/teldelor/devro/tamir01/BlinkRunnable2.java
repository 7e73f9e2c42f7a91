package com.teldelor.devro.tamir01;

import android.view.View;

final class BlinkRunnable2 implements Runnable {
    final Audio82706 audio;

    BlinkRunnable2(Audio82706 audio82706) {
        this.audio = audio82706;
    }

    /**
     * Flips blinkView's visibility once per run. INVISIBLE rather than GONE keeps the view's
     * space, so the layout does not shift.
     */
    public final void run() {
        if (audio.blinkView != null) {
            if (audio.blinkVisible) {
                audio.blinkView.setVisibility(View.VISIBLE);
            } else {
                audio.blinkView.setVisibility(View.INVISIBLE);
            }
            audio.blinkVisible = !audio.blinkVisible;
        }
    }
}
