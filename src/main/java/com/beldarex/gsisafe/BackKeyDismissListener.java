/*
 * Key listener for a dialog that swallows the back key press, so the dialog's own back handling
 * never sees it; the release and every other key return false.
 */
package com.beldarex.gsisafe;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class BackKeyDismissListener implements DialogInterface.OnKeyListener {
	BackKeyDismissListener(GSiSafeProcessing processing) {
		super();
		this.processing = processing;
	}

	public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			return true;
		}
		
		return false;
	}

	final GSiSafeProcessing processing;
}
