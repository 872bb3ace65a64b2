/*
 * Click handler that dismisses the dialog passed to its constructor, for use on the file explore
 * screen.
 */
package com.beldarex.gsisafe;

import android.app.Dialog;
import android.view.View;

final class FileExploreDismissListener implements View.OnClickListener {
    final GSiSafeFileExplore explore;
    /**
     * Set once in the constructor and dismissed on each click.
     */
    private final Dialog dialog;

    FileExploreDismissListener(GSiSafeFileExplore explore, Dialog dialog) {
        this.explore = explore;
        this.dialog = dialog;
    }

    public final void onClick(View view) {
        this.dialog.dismiss();
    }
}
