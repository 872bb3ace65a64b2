/*
 * Animation listener on the toast's fade out animation that hides the toast once the fade finishes
 * and ignores start and repeat events.
 */
package com.beldarex.gsisafe;

import android.view.animation.Animation;

/**
 * Hides the toast when the fade out animation ends.
 */
final class HideOnEndListener implements Animation.AnimationListener {
    final FadeToast owner;
    
	HideOnEndListener(FadeToast owner) {
		this.owner = owner;
	}
    
	@Override
	public final void onAnimationEnd(Animation animation) {
		// hide also clears the busy bar animation, so a fade that ends during a blink stops the
		// blink as well.
		owner.hide();
	}

	@Override
	public final void onAnimationRepeat(Animation animation) {
	}

	@Override
	public final void onAnimationStart(Animation animation) {
	}
}
