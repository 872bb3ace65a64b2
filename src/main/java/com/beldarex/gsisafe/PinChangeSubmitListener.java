package com.beldarex.gsisafe;

import android.view.View;

final class PinChangeSubmitListener implements View.OnClickListener {
    final GSiSafePinChange pinChange;

    PinChangeSubmitListener(GSiSafePinChange pinChange) {
        this.pinChange = pinChange;
    }

    /**
     * The submit button runs the same submitPinChange step as the Enter key.
     */
    public final void onClick(View view) {
        this.pinChange.submitPinChange();
    }
}
