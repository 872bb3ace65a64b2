/*
 * Exit button handler that resets app.rootPath to the output directory, finishes the processing
 * activity, then dismisses the dialog that owns the button.
 */
package com.beldarex.gsisafe;

import android.app.Dialog;
import android.view.View;

final class ExitDialogClickListener implements View.OnClickListener {
	ExitDialogClickListener(GSiSafeProcessing processing, Dialog dialog) {
		super();
		this.processing = processing;
		this.dialog = dialog;
	}

	public final void onClick(View v) {
		processing.app.rootPath = processing.app.getOutputDir();
		processing.finish();

		dialog.dismiss();
	}
	
	private final Dialog dialog;
	final GSiSafeProcessing processing;
}
