/*
 * Handles the cancel button of GSiSafePinChange's closing dialog.
 */
package com.beldarex.gsisafe;

import android.view.View;

final class PinChangeFinishCancelListener implements View.OnClickListener {
    final GSiSafePinChange pinChange;

    PinChangeFinishCancelListener(GSiSafePinChange pinChange) {
        this.pinChange = pinChange;
    }

    public final void onClick(View view) {
        // Runs finishWithCancel, then closes the current dialog.
        this.pinChange.finishWithCancel();
        // Reads pinChange.dialog when the click happens instead of a dialog fixed at construction,
        // so that field must not be null by then.
        this.pinChange.dialog.dismiss();
    }
}
