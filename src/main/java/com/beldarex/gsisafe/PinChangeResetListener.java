package com.beldarex.gsisafe;

import android.view.View;

final class PinChangeResetListener implements View.OnClickListener {
    final GSiSafePinChange pinChange;

    PinChangeResetListener(GSiSafePinChange pinChange) {
        this.pinChange = pinChange;
    }

    public final void onClick(View view) {
        // Runs access$1200, then closes the current dialog.
        GSiSafePinChange.access$1200(this.pinChange);
        this.pinChange.currentDialog.dismiss();
    }
}
