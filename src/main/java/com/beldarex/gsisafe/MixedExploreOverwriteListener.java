/*
 * Handles a dialog button in GSiSafeMixedExplore that goes on to processing through openProcessing
 * and then closes the dialog.
 */
package com.beldarex.gsisafe;

import android.app.Dialog;
import android.view.View;

final class MixedExploreOverwriteListener implements View.OnClickListener {
    final GSiSafeMixedExplore explore;
    /**
     * Fixed at construction; only this instance is dismissed after openProcessing returns.
     */
    private final Dialog dialog;

    MixedExploreOverwriteListener(GSiSafeMixedExplore explore, Dialog dialog) {
        this.explore = explore;
        this.dialog = dialog;
    }

    public final void onClick(View view) {
        // Processing is opened before the dialog is dismissed.
        this.explore.openProcessing();
        this.dialog.dismiss();
    }
}
