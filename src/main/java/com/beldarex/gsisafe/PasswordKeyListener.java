package com.beldarex.gsisafe;

import android.view.KeyEvent;
import android.view.View;

final class PasswordKeyListener implements View.OnKeyListener {
    final GSiSafePinQuery pinQuery;

    PasswordKeyListener(GSiSafePinQuery pinQuery) {
        this.pinQuery = pinQuery;
    }

    public final boolean onKey(View view, int keyCode, KeyEvent event) {
        // Acts only on key-down of Enter (66), running access$900 then access$800 and consuming
        // the key; other keys pass on.
        if(event.getAction() == 0) {
            switch(keyCode) {
                case 66:
                    GSiSafePinQuery.access$900(this.pinQuery);
                    GSiSafePinQuery.access$800(this.pinQuery);
                    return true;
            }
        }

        return false;
    }
}
