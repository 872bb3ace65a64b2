package com.beldarex.gsisafe;

import android.view.View;

final class ProcResultClickListener implements View.OnClickListener {
	ProcResultClickListener(GSiSafeProcResult result) {
		super();
		this.result = result;
	}

	/**
	 * Any click returns to the selector, the same as ProcResultConfigChangeClickListener.
	 */
	public final void onClick(View v) {
		result.returnToSelector();
	}

	final GSiSafeProcResult result;
}
