package com.teldelor.devro.tamir01;

/**
 * Copies the service position to the seek bar and time text. It reposts itself every second only
 * while playing. With no seek bar it stops.
 */
final class ProgressUpdateRunnable2 implements Runnable
{
	final Audio82708 activity;
	
	ProgressUpdateRunnable2(final Audio82708 activity)
	{
		this.activity = activity;
	}

	// runs in UI thread
	@Override
	public final void run()
	{
		// if audio service exists
		if (this.activity.audioService != null)
		{
			// if seek bar exists
			if (this.activity.seekBar != null)
			{
				// get current playback seek position
				final int seekPosition = this.activity.audioService.getPosition();

				// -1 means there is no position; the time text then shows "0:00".
				if (seekPosition != -1)
				{
					this.activity.seekBar.setProgress(seekPosition);
					this.activity.setCurrentTime(TimeFormatter.format(seekPosition));
				}
				else
				{
					this.activity.seekBar.setProgress(seekPosition);
					this.activity.setCurrentTime("0:00");
				}
				
				// if audio is playing
				if (this.activity.audioService.isPlaying())
				{
					// continually call function to update seek bar and current time in real time
					this.activity.seekBar.postDelayed(this.activity.positionUpdater, 1000);
				}
			}
		}
	}
}
