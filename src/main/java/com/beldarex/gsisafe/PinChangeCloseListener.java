/*
 * Close-button handler on the PIN change screen that dismisses the dialog given at construction.
 */
package com.beldarex.gsisafe;

import android.app.Dialog;
import android.view.View;

final class PinChangeCloseListener implements View.OnClickListener {
    final GSiSafePinChange pinChange;
    /**
     * Dialog set once in the constructor and closed on each click.
     */
    private final Dialog dialog;

    PinChangeCloseListener(GSiSafePinChange pinChange, Dialog dialog) {
        this.pinChange = pinChange;
        this.dialog = dialog;
    }

    public final void onClick(View view) {
        this.dialog.dismiss();
    }
}
