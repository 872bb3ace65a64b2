package com.beldarex.gsisafe;

import android.view.View;

/**
 * Any click on the attached view is forwarded to goToResult on the alert.
 */
final class ProcAlertClickListener implements View.OnClickListener {
	ProcAlertClickListener(GSiSafeProcAlert alert) {
		super();
		this.alert = alert;
	}

	public final void onClick(View v) {
		alert.goToResult();
	}

	final GSiSafeProcAlert alert;
}
