package com.beldarex.gsisafe;

import android.app.Dialog;
import android.view.View;

final class FileExploreConfirmListener2 implements View.OnClickListener {
    final GSiSafeFileExplore owner;
    FileExploreConfirmListener2(GSiSafeFileExplore gsiSafeFileExplore, Dialog dlg) {
		this.owner = gsiSafeFileExplore;
		this.dialog = dlg;
    }
    private final Dialog dialog;
	@Override
    public final void onClick(View v){
    	// Locks and exits first, then dismisses the dialog.
    	owner.lockAndExit();
        dialog.dismiss();
    }
}
