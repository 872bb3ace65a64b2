/*
 * Dialog button listener with an empty onClick, so a click only gets the dialog's default
 * behaviour.
 */
package com.beldarex.gsisafe;

import android.content.DialogInterface;

final class SdInfoDismissListener implements DialogInterface.OnClickListener {
	SdInfoDismissListener(GSiSafeSDInfo info) {
		super();
		this.info = info;
	}

	public final void onClick(DialogInterface dialog, int which) {
		
	}

	final GSiSafeSDInfo info;
}
