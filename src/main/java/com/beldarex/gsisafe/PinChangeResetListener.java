package com.beldarex.gsisafe;

import android.view.View;

final class PinChangeResetListener implements View.OnClickListener {
    final GSiSafePinChange pinChange;

    PinChangeResetListener(GSiSafePinChange pinChange) {
        this.pinChange = pinChange;
    }

    public final void onClick(View view) {
        // Runs finishWithCancel, then closes the current dialog.
        this.pinChange.finishWithCancel();
        this.pinChange.dialog.dismiss();
    }
}
