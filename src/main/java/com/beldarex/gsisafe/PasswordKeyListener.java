package com.beldarex.gsisafe;

import android.view.KeyEvent;
import android.view.View;

final class PasswordKeyListener implements View.OnKeyListener {
    final GSiSafePinQuery pinQuery;

    PasswordKeyListener(GSiSafePinQuery pinQuery) {
        this.pinQuery = pinQuery;
    }

    public final boolean onKey(View view, int keyCode, KeyEvent event) {
        // Acts only on key-down of Enter (66), running hideKeyboard then checkPassword and consuming
        // the key; other keys pass on.
        if(event.getAction() == KeyEvent.ACTION_DOWN) {
            switch(keyCode) {
                case KeyEvent.KEYCODE_ENTER:
                    this.pinQuery.hideKeyboard();
                    this.pinQuery.checkPassword();
                    return true;
            }
        }

        return false;
    }
}
