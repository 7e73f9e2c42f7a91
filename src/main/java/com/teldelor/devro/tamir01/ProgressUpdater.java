/*
 * Copies the service's playback position into Audio82619's seek bar and time label, then reposts
 * the activity's progressUpdater every second while playing, so the loop ends once playback stops.
 */
package com.teldelor.devro.tamir01;

final class ProgressUpdater implements Runnable {

	final Audio82619 activity;

	ProgressUpdater(final Audio82619 activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		if (activity.audioService != null) {
			if (activity.seekBar != null) {
				final int position = activity.audioService.getPosition();
				// A position of -1 still goes to the seek bar unchanged, but the label shows 0:00.
				if (position != -1) {
					activity.seekBar.setProgress(position);
					Audio82619.showCurrentTime(activity, Audio82619.formatTime(position));
				} else {
					activity.seekBar.setProgress(position);
					Audio82619.showCurrentTime(activity, "0:00");
				}
				if (activity.audioService.isPlaying()) activity.seekBar.postDelayed(activity.progressUpdater, 1000);
			}
		}
	}
}
