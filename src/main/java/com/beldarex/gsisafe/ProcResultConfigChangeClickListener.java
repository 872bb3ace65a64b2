/*
 * Attaches to a view of GSiSafeProcResult so that any click leads back to the selector.
 */
package com.beldarex.gsisafe;

import android.view.View;

final class ProcResultConfigChangeClickListener implements View.OnClickListener {
	ProcResultConfigChangeClickListener(GSiSafeProcResult result) {
		super();
		this.result = result;
	}

	/**
	 * Any click returns to the selector, the same as ProcResultClickListener.
	 */
	public final void onClick(View v) {
		result.returnToSelector();
	}

	/**
	 * This is the only state; the click's view is ignored.
	 */
	final GSiSafeProcResult result;
}
