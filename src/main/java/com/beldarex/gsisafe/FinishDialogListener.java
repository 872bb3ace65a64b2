/*
 * Click listener for a dialog button that ends the owning selector activity by calling finish and
 * then dismisses the dialog it was built with.
 */
package com.beldarex.gsisafe;

import android.app.Dialog;
import android.view.View;

final class FinishDialogListener implements View.OnClickListener {
    final GSiFunctionSelector owner;
    
	FinishDialogListener(GSiFunctionSelector gsiFunctionSelector, Dialog dlg) {
		this.owner = gsiFunctionSelector;
		this.dialog = dlg;
	}
    
    private final Dialog dialog;
    
	@Override
	public final void onClick(View v) {
		owner.finish();
		dialog.dismiss();
	}
}
