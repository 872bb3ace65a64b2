/*
 * Shows the encrypt button's pressed image on the selector's background while that area is
 * touched.
 */
package com.beldarex.gsisafe;

import android.view.MotionEvent;
import android.view.View;

final class EncryptPressTouchListener implements View.OnTouchListener {
    final GSiFunctionSelector selector;
    
	EncryptPressTouchListener(GSiFunctionSelector gsiFunctionSelector) {
		this.selector = gsiFunctionSelector;
	}

	@Override
	public final boolean onTouch(View v, MotionEvent e) {
		// This runs for every touch event, so the image stays until other code, such as a click
		// handler, changes the background.
		selector.backgroundView.setBackgroundResource(R.drawable.functiongrid_en_press);
		// Returning false leaves the touch unconsumed, so the view's click listener still fires.
		return false;
	}
}
