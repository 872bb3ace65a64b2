/*
 * Handles a dialog button in GSiSafeFileExplore that ends the session: the app disconnects, the
 * explorer finishes, and the dialog closes.
 */
package com.beldarex.gsisafe;

import android.app.Dialog;
import android.view.View;

final class FileExploreExitListener implements View.OnClickListener {
    final GSiSafeFileExplore owner;
    FileExploreExitListener(GSiSafeFileExplore gsiSafeFileExplore, Dialog dlg) {
		this.owner = gsiSafeFileExplore;
		this.dialog = dlg;
    }
    /**
     * Fixed at construction, so dismiss always acts on this one dialog instance.
     */
    private final Dialog dialog;
	@Override
    public final void onClick(View v){
    	// Locks and exits first, then dismisses the dialog.
    	owner.lockAndExit();
        dialog.dismiss();
    }
}
