package com.beldarex.gsisafe;

import android.view.View;

/**
 * Starts the fade out animation of the toast container if it is still shown.
 */
final class FadeStarter implements Runnable {
	final FadeToast owner;

    FadeStarter(FadeToast owner) {
    	this.owner = owner;
    }

	@Override
	public final void run() {
		// If hide() already ran before the delay elapsed, the container is GONE and no fade is
		// started.
		if (owner.container.getVisibility() != View.GONE) {
			// either View.VISIBLE or View.INVISIBLE
	        owner.container.startAnimation(owner.fadeOut);
		}
	}
}
