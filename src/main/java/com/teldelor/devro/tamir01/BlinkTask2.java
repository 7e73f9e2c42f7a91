package com.teldelor.devro.tamir01;

import android.view.View;

/**
 * Each run applies timeVisible and then flips it, so repeated runs make the time view blink.
 */
final class BlinkTask2 implements Runnable {

	final Audio82704 activity;

	BlinkTask2(final Audio82704 activity) {
		this.activity = activity;
	}
	
	@Override
	public final void run() {
	    if (activity.timeCurrent != null) {
			if (activity.timeVisible) {
				activity.timeCurrent.setVisibility(View.VISIBLE);
			} else {
				activity.timeCurrent.setVisibility(View.INVISIBLE);
			}
			activity.timeVisible = !activity.timeVisible;
		}
	}
}
