/*
 * Toggles the owner's current-time view between visible and invisible on each run and keeps
 * owner.timeHidden in step. INVISIBLE keeps the view's layout space, so nothing shifts while it
 * blinks.
 */
package com.teldelor.devro.tamir01;

import android.view.View;

final class BlinkRunnable implements Runnable {

	final Audio82297 owner;
	
	BlinkRunnable(final Audio82297 owner) {
		this.owner = owner;
	}
	
	public final void run() {
		if (owner.timeCurrentView != null) {
			if (owner.timeHidden) {
				owner.timeCurrentView.setVisibility(View.VISIBLE);
			} else {
				owner.timeCurrentView.setVisibility(View.INVISIBLE);
			}
			owner.timeHidden = !owner.timeHidden;		
		}	
	}
}
