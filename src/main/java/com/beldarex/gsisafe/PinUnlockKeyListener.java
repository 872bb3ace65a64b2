/*
 * Enter key handler for the unlock input: on the press it hides the keyboard, calls submit and
 * consumes the event, while releases and other keys return false.
 */
package com.beldarex.gsisafe;

import android.view.KeyEvent;
import android.view.View;

final class PinUnlockKeyListener implements View.OnKeyListener {
	PinUnlockKeyListener(GSiSafePinUnlock unlock) {
		super();
		this.unlock = unlock;
	}

	public final boolean onKey(View v, int keyCode, KeyEvent event) {
		if(event.getAction() == KeyEvent.ACTION_DOWN) {
			switch(keyCode) {
			case KeyEvent.KEYCODE_ENTER:
				unlock.hideKeyboard();
				unlock.submit();

				return true;
			}
		}

		return false;
	}

	final GSiSafePinUnlock unlock;
}
