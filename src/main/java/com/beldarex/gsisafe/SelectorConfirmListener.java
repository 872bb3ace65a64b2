/*
 * Click listener for a confirm button that tells the selector activity to start its selected mode
 * and then dismisses the dialog it was built with.
 */
package com.beldarex.gsisafe;

import android.app.Dialog;
import android.view.View;

final class SelectorConfirmListener implements View.OnClickListener {
    final GSiFunctionSelector owner;
    
	SelectorConfirmListener(GSiFunctionSelector gsiFunctionSelector, Dialog dlg) {
		this.owner = gsiFunctionSelector;
		this.dialog = dlg;
	}
    
    private final Dialog dialog;
    
	@Override
	public final void onClick(View v) {
		owner.startSelectedMode();
		dialog.dismiss();
	}
    
}
