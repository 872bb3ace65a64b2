package com.beldarex.gsisafe;

import android.view.KeyEvent;
import android.view.View;

final class PinChangeKeyListener implements View.OnKeyListener {
    final GSiSafePinChange pinChange;

    PinChangeKeyListener(GSiSafePinChange pinChange) {
        this.pinChange = pinChange;
    }

    public final boolean onKey(View view, int keyCode, KeyEvent event) {
        // Acts only on key-down of Enter (66), running access$800 then access$100 and consuming
        // the key; all other keys pass on.
        if(event.getAction() == 0) {
            switch(keyCode) {
                case 66:
                    GSiSafePinChange.access$800(this.pinChange);
                    GSiSafePinChange.access$100(this.pinChange);
                    return true;
            }
        }

        return false;
    }
}
