/*
 * Scrolls the given ScrollView to Audio82619's trackInfoScrollY, with x fixed at 0, reading the
 * value when it runs, not when it is constructed.
 */
package com.teldelor.devro.tamir01;

import android.widget.ScrollView;

final class ScrollTask implements Runnable {

	final Audio82619 activity;
	final ScrollView scrollView;
	
	ScrollTask(final Audio82619 activity, final ScrollView scrollView) {
		this.activity = activity;
		this.scrollView = scrollView;
	}
	
	@Override
	public final void run() { scrollView.scrollTo(0, activity.trackInfoScrollY); }
	
}
