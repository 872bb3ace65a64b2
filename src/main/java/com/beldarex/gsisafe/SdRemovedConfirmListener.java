/*
 * Handles a button of a GSiSafeProcessing dialog. Its body matches SdRemovedCancelListener, so
 * both buttons end in the same reset of the root path and return to the function selector.
 */
package com.beldarex.gsisafe;

import android.app.Dialog;
import android.view.View;

final class SdRemovedConfirmListener implements View.OnClickListener {
	SdRemovedConfirmListener(GSiSafeProcessing processing, Dialog dialog) {
		super();
		this.processing = processing;
		this.dialog = dialog;
	}

	/**
	 * rootPath is set to the system root first so that backToFunctionSelector sees it. The dialog is
	 * dismissed last.
	 */
	public final void onClick(View v) {
		processing.app.rootPath = processing.app.getSystemRoot();
		processing.backToFunctionSelector();

		dialog.dismiss();
	}
	
	/**
	 * Fixed at construction; it is closed only after navigation has started.
	 */
	private final Dialog dialog;
	final GSiSafeProcessing processing;
}
