/*
 * Click listener for the file explorer that dismisses the dialog passed in when its view is
 * clicked.
 */
package com.beldarex.gsisafe;

import android.app.Dialog;
import android.view.View;

final class ExploreDismissListener implements View.OnClickListener {
    final GSiSafeFileExplore explore;
    
	ExploreDismissListener(GSiSafeFileExplore gsiSafeFileExplore, Dialog dlg) {
		this.explore = gsiSafeFileExplore;
		this.dialog = dlg;
	}
    
    private final Dialog dialog;
    
	@Override
	public final void onClick(View v){
		// The explorer activity itself stays open.
		dialog.dismiss();
	}
}
