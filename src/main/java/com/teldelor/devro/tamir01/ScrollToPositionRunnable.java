package com.teldelor.devro.tamir01;

import android.widget.ScrollView;

/**
 * Restores the saved vertical scroll; the horizontal position is always set to 0.
 */
final class ScrollToPositionRunnable implements Runnable
{
	final Audio82704 activity;
	final ScrollView scrollView;
	
	ScrollToPositionRunnable(final Audio82704 activity, final ScrollView scrollView)
	{
		this.activity = activity;
		this.scrollView = scrollView;
	}
	
	// runs in UI thread
	@Override
	public final void run()
	{
		// restore saved scroll view scroll position
		this.scrollView.scrollTo(0, this.activity.trackInfoScrollY);
	}
}
