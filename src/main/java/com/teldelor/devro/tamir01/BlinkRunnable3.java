package com.teldelor.devro.tamir01;

import android.view.View;

/**
 * Each run flips the time view's visibility, using timeVisible as the blink phase. It does not
 * repost itself.
 */
final class BlinkRunnable3 implements Runnable
{
	final Audio82708 activity;
	
	BlinkRunnable3(final Audio82708 activity)
	{
		this.activity = activity;
	}
	
	// runs in UI thread
	@Override
	public final void run()
	{
		// if current time view exists
		if (this.activity.timeCurrentView != null)
		{
			// if the time is shown in this phase
			if (this.activity.timeVisible)
			{
				this.activity.timeCurrentView.setVisibility(View.VISIBLE);
			}
			else
			{
				this.activity.timeCurrentView.setVisibility(View.INVISIBLE);
			}
			
			// toggle the time visible flag
			this.activity.timeVisible = !this.activity.timeVisible;
		}
	}
}
