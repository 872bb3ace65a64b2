/*
 * Handles the OK button of a GSiSafePinChange dialog and then closes that dialog.
 */
package com.beldarex.gsisafe;

import android.app.Dialog;
import android.view.View;

final class PinChangeFinishOkListener implements View.OnClickListener {
    final GSiSafePinChange pinChange;
    /**
     * Fixed at construction, unlike the cancel listener, which reads pinChange.dialog when
     * clicked.
     */
    private final Dialog dialog;

    PinChangeFinishOkListener(GSiSafePinChange pinChange, Dialog dialog) {
        this.pinChange = pinChange;
        this.dialog = dialog;
    }

    public final void onClick(View view) {
        // Runs finishWithOk before the dialog is dismissed.
        this.pinChange.finishWithOk();
        this.dialog.dismiss();
    }
}
