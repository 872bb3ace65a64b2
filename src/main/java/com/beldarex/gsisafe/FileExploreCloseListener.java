/*
 * Closes the dialog it was built with when the clicked view fires.
 */
package com.beldarex.gsisafe;

import android.app.Dialog;
import android.view.View;

final class FileExploreCloseListener implements View.OnClickListener {
    final GSiSafeFileExplore explore;
    /**
     * The dialog this listener closes, fixed at construction.
     */
    private final Dialog dialog;

    FileExploreCloseListener(GSiSafeFileExplore explore, Dialog dialog) {
        this.explore = explore;
        this.dialog = dialog;
    }

    public final void onClick(View view) {
        this.dialog.dismiss();
    }
}
