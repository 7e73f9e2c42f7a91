package com.teldelor.devro.tamir01;

import android.view.View;

/**
 * Each run shows the time view if timeHidden is set, else hides it, and then flips the flag, so
 * repeated runs make the time view blink.
 */
final class BlinkTask implements Runnable {

	final Audio82619 activity;

	BlinkTask(final Audio82619 activity) {
		this.activity = activity;
	}
	
	@Override
	public final void run() {
	    if (activity.currentTimeView != null) {
			if (activity.timeHidden) {
				activity.currentTimeView.setVisibility(View.VISIBLE);
			} else {
				activity.currentTimeView.setVisibility(View.INVISIBLE);
			}
			activity.timeHidden = !activity.timeHidden;
		}
	}
}
