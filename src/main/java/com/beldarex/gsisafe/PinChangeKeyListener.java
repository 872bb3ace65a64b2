package com.beldarex.gsisafe;

import android.view.KeyEvent;
import android.view.View;

final class PinChangeKeyListener implements View.OnKeyListener {
    final GSiSafePinChange pinChange;

    PinChangeKeyListener(GSiSafePinChange pinChange) {
        this.pinChange = pinChange;
    }

    public final boolean onKey(View view, int keyCode, KeyEvent event) {
        // Acts only on key-down of Enter (66), running hideKeyboard then submitPinChange and consuming
        // the key; all other keys pass on.
        if(event.getAction() == KeyEvent.ACTION_DOWN) {
            switch(keyCode) {
                case KeyEvent.KEYCODE_ENTER:
                    this.pinChange.hideKeyboard();
                    this.pinChange.submitPinChange();
                    return true;
            }
        }

        return false;
    }
}
