/*
 * Repeats a task on the main thread. start posts this runnable to a main-looper handler, and each
 * run calls the task and posts itself again after INTERVAL_MS, until stop clears the flag and
 * removes any pending post.
 */
package com.teldelor.devro.tamir01;

import android.os.Handler;
import android.os.Looper;

/** Runs a task now and then every half second until stopped; the screens blink the time with it. */
final class ItemLoader implements Runnable {
    private static final long INTERVAL_MS = 500;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable task;
    /**
     * start ignores repeat calls while this is set, so only one chain of posts exists. run tests
     * it, so a post that outlives stop ends the chain.
     */
    private boolean running;

    ItemLoader(Runnable task) {
        this.task = task;
    }

    void start() {
        if (!running) {
            running = true;
            handler.post(this);
        }
    }

    void stop() {
        running = false;
        handler.removeCallbacks(this);
    }

    @Override
    public void run() {
        if (running) {
            task.run();
            handler.postDelayed(this, INTERVAL_MS);
        }
    }
}
