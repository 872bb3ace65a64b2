/*
 * Handles the OK button of GSiSafeFileExplore's existing-output prompt by going straight on to
 * processing.
 */
package com.beldarex.gsisafe;

import android.content.DialogInterface;

final class FileExploreOverwriteListener implements DialogInterface.OnClickListener {
    final GSiSafeFileExplore explore;

    FileExploreOverwriteListener(GSiSafeFileExplore explore) {
        this.explore = explore;
    }

    /**
     * Any button of the dialog starts processing, because which is never checked.
     */
    public final void onClick(DialogInterface dialogInterface, int which) {
        // Unlike the Cancel handler, this does not call removeExistingFiles before
        // startProcessing.
        this.explore.startProcessing();
    }
}
