/*
 * Handles the proceed button of a dialog owned by GSiSafeFileSelector, passing control to the
 * selector's registration check.
 */
package com.beldarex.gsisafe;

import android.app.Dialog;
import android.view.View;

final class FileSelectorProceedListener implements View.OnClickListener {
    final GSiSafeFileSelector selector;
    /**
     * Fixed at construction, so dismiss acts on this dialog instance and not on any dialog the
     * check may open.
     */
    private final Dialog dialog;

    FileSelectorProceedListener(GSiSafeFileSelector selector, Dialog dialog) {
        this.selector = selector;
        this.dialog = dialog;
    }

    public final void onClick(View view) {
        // The registration check runs first; the dialog is dismissed only after it returns.
        this.selector.checkRegistrationAndProceed();
        this.dialog.dismiss();
    }
}
