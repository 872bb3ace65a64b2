/*
 * Handles a button of a dialog owned by GSiSafeFileSelector; the dialog is passed in so the
 * handler can close it itself.
 */
package com.beldarex.gsisafe;

import android.app.Dialog;
import android.view.View;

final class FileSelectorOpenExplorerListener implements View.OnClickListener {
    final GSiSafeFileSelector selector;
    /**
     * Fixed at construction, so the click always dismisses exactly the dialog that showed this
     * button.
     */
    private final Dialog dialog;

    FileSelectorOpenExplorerListener(GSiSafeFileSelector selector, Dialog dialog) {
        this.selector = selector;
        this.dialog = dialog;
    }

    public final void onClick(View view) {
        // The file explorer is opened first, then this dialog is dismissed.
        this.selector.openFileExplorer();
        this.dialog.dismiss();
    }
}
