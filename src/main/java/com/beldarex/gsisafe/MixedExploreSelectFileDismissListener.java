/*
 * Gives a dialog button in GSiSafeMixedExplore a handler that just closes the dialog, with no call
 * back into the explorer.
 */
package com.beldarex.gsisafe;

import android.app.Dialog;
import android.view.View;

/**
 * Click handler that only dismisses the dialog it was built with.
 */
final class MixedExploreSelectFileDismissListener implements View.OnClickListener {
    final GSiSafeMixedExplore explore;
    /**
     * Fixed at construction; this is the only instance the click dismisses.
     */
    private final Dialog dialog;

    MixedExploreSelectFileDismissListener(GSiSafeMixedExplore explore, Dialog dialog) {
        this.explore = explore;
        this.dialog = dialog;
    }

    public final void onClick(View view) {
        this.dialog.dismiss();
    }
}
