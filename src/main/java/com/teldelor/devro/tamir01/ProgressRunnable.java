/*
 * Refreshes the seek bar and elapsed-time text from the audio service's position. While playback
 * continues, it reposts owner.seekUpdater after REFRESH_INTERVAL_MS, so updates stop when playback
 * stops and resume only when posted again.
 */
package com.teldelor.devro.tamir01;

final class ProgressRunnable implements Runnable {

	final Audio82297 owner;
	
	ProgressRunnable(final Audio82297 owner) {
		this.owner = owner;
	}
	
	public final void run() {
		if (owner.audioService != null) { 
			if (owner.seekBar != null) {
				final int position = owner.audioService.getPosition();
				// A position of -1 is still passed to the bar, but the text shows 0:00 instead of
				// formatting -1.
				if (position != -1) {
					owner.seekBar.setProgress(position);
					owner.setCurrentTime(TimeFormatter.format(position));
				} else {
					owner.seekBar.setProgress(position);
					owner.setCurrentTime("0:00");
				}
				// Keep the scrubber progress bar updated 1 sec. 
				if (owner.audioService.isPlaying()) {
					owner.seekBar.postDelayed(owner.seekUpdater, Audio82297.REFRESH_INTERVAL_MS);
				}
			}
		}		
	}	
}
