package com.teldelor.devro.tamir01;

import android.widget.SeekBar;

/**
 * Seeks playback when the user drags the seek bar.
 */
final class SeekBarListener3 implements SeekBar.OnSeekBarChangeListener
{
	final Audio82704 activity;
	
	SeekBarListener3(final Audio82704 activity)
	{
		this.activity = activity;
	}
	
	@Override
	public final void onStartTrackingTouch(final SeekBar seekBar)
	{
	}

	@Override
	public final void onStopTrackingTouch(final SeekBar seekBar)
	{
	}

	/**
	 * setProgress calls from the progress updater also arrive here with fromUser false and are
	 * ignored. With a service playing another playlist, only the time text moves. With no service,
	 * nothing happens.
	 */
	@Override
	public final void onProgressChanged(final SeekBar seekBar, final int progress, final boolean fromUser)
	{
		// if progress changed by user, and
		if (fromUser)
		{
			// if audio service exists
			if (SeekBarListener3.this.activity.audioService != null)
			{
				// if playing the playlist
				if (SeekBarListener3.this.activity.isPlayingPlaylist())
				{
					// seek audio service
					SeekBarListener3.this.activity.audioService.seekTo(progress);
				}
				
				// update current time view with progress
				SeekBarListener3.this.activity.setCurrentTime(TimeFormatter.format(progress));
			}
		}
	}
}
