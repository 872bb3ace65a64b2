/*
 * Animation listener for the toast's blinking busy bar animation that acts only when the animation
 * finishes and ignores start and repeat events.
 */
package com.beldarex.gsisafe;

import android.view.animation.Animation;

/**
 * Clears the busy bar animation when it ends.
 */
final class ClearAnimationListener implements Animation.AnimationListener {
    final FadeToast owner;
    
	ClearAnimationListener(FadeToast owner) {
		this.owner = owner;
	}
    
	@Override
	public final void onAnimationEnd(Animation animation) {
		// The animation is cleared from the inner busy bar view, not from the outer container.
		owner.container2.clearAnimation();
	}

	@Override
	public final void onAnimationRepeat(Animation animation) {
	}

	@Override
	public final void onAnimationStart(Animation animation) {
	}
}
