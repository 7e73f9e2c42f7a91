/*
 * Copies the service's playback position into Audio82704's seek bar and time label, formatted with
 * TimeFormatter, and reposts every second while playing.
 */
package com.teldelor.devro.tamir01;

final class ProgressUpdater2 implements Runnable {

	final Audio82704 activity;

	ProgressUpdater2(final Audio82704 activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		if (activity.audioService != null) {
			if (activity.seekBar != null) {
				final int position = activity.audioService.getPosition();
				if (position != -1) {
					activity.seekBar.setProgress(position);
					activity.setCurrentTime(TimeFormatter.format(position));
				} else {
					activity.seekBar.setProgress(position);
					activity.setCurrentTime("0:00");
				}
				// This reposts activity.positionUpdater, not this instance, so the loop runs
				// whatever runnable that field holds.
				if (activity.audioService.isPlaying()) activity.seekBar.postDelayed(activity.positionUpdater, 1000);
			}
		}
	}
}
