/*
 * Enter key handler for the rename field: it hides the keyboard and, for a non-empty name, saves
 * it, updates the label and closes the edit dialog.
 */
package com.beldarex.gsisafe;

import android.view.KeyEvent;
import android.view.View;

final class SdInfoRenameKeyListener implements View.OnKeyListener {
	SdInfoRenameKeyListener(GSiSafeSDInfo info) {
		super();
		this.info = info;
	}
	
	public final boolean onKey(View v, int keyCode, KeyEvent event) {
		if(event.getAction() == KeyEvent.ACTION_DOWN) {
			switch(keyCode) {
			case KeyEvent.KEYCODE_ENTER:
				info.hideSoftKeyboard();
				
				String newName = info.nameEdit.getText().toString();
				// An empty name leaves the dialog open, though the Enter press is still consumed.
				if(newName.length() > 0) {
					info.app.setCardName(newName);

					info.nameValue.setText(newName);

					info.editDialog.dismiss();
				}
				
				return true;
			}
		}
		
		return false;
	}

	final GSiSafeSDInfo info;
}
