/*
 * Handles a retry button of a GSiSafeMixedExplore dialog by running the explorer's card check
 * again and closing the dialog.
 */
package com.beldarex.gsisafe;

import android.app.Dialog;
import android.view.View;

final class MixedExploreCardRetryListener implements View.OnClickListener {
    final GSiSafeMixedExplore explore;
    /**
     * Fixed at construction, so the click closes this dialog and not one the card check may show.
     */
    private final Dialog dialog;

    MixedExploreCardRetryListener(GSiSafeMixedExplore explore, Dialog dialog) {
        this.explore = explore;
        this.dialog = dialog;
    }

    public final void onClick(View view) {
        // The card state is checked again before the dialog is dismissed.
        this.explore.checkCardState();
        this.dialog.dismiss();
    }
}
