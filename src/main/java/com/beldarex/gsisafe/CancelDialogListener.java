/*
 * Click listener that closes the dialog passed to its constructor when the bound view is pressed.
 */
package com.beldarex.gsisafe;

import android.app.Dialog;
import android.view.View;

final class CancelDialogListener implements View.OnClickListener {
    final GSiFunctionSelector owner;
    
	CancelDialogListener(GSiFunctionSelector gsiFunctionSelector, Dialog dlg) {
		this.owner = gsiFunctionSelector;
		this.dialog = dlg;
	}
    
    private final Dialog dialog;
    
	@Override
	public final void onClick(View v){
		// Only the dialog closes here; the selector activity stays as it was.
		dialog.dismiss();
	}


}
