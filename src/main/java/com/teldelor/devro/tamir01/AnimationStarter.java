/*
 * Starts an animation on a view later, holding the view only weakly so a pending run does not keep
 * it reachable. It starts nothing if the view was collected, the animation is null, or the view is
 * GONE.
 */
package com.teldelor.devro.tamir01;

import android.view.View;
import android.view.animation.Animation;

import java.lang.ref.WeakReference;

final class AnimationStarter implements Runnable {

	private final WeakReference viewRef;
	private final Animation animation;
	
	public AnimationStarter(final View view, final Animation anim) {
		viewRef = new WeakReference(view);
		animation = anim;
	}
	
	public final void run() {
		final View view = (View) viewRef.get();
		final Animation anim = animation;
		if ((view!= null) && (anim != null) && (view.getVisibility() != View.GONE)) { 
			view.startAnimation(anim);
		}
	}
}
