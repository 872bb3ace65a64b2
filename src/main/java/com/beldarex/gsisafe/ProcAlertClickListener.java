package com.beldarex.gsisafe;

import android.view.View;

/**
 * Any click on the attached view is forwarded to access$100 on the alert.
 */
final class ProcAlertClickListener implements View.OnClickListener {
	ProcAlertClickListener(GSiSafeProcAlert alert) {
		super();
		this.alert = alert;
	}

	public final void onClick(View v) {
		GSiSafeProcAlert.access$100(alert);
	}

	final GSiSafeProcAlert alert;
}
