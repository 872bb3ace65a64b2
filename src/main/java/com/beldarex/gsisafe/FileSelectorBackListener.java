/*
 * Back-button handler for the file selector that dismisses the dialog given at construction.
 */
package com.beldarex.gsisafe;

import android.app.Dialog;
import android.view.View;

final class FileSelectorBackListener implements View.OnClickListener {
    final GSiSafeFileSelector selector;
    /**
     * Dialog closed by onClick; it is never replaced after the constructor.
     */
    private final Dialog dialog;

    FileSelectorBackListener(GSiSafeFileSelector selector, Dialog dialog) {
        this.selector = selector;
        this.dialog = dialog;
    }

    public final void onClick(View view) {
        this.dialog.dismiss();
    }
}
