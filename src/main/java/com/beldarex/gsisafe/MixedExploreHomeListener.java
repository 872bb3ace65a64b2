/*
 * Home-button handler for the mixed explore screen: it clears the safe's file list, goes back to
 * GSiFunctionSelector and closes the dialog.
 */
package com.beldarex.gsisafe;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

final class MixedExploreHomeListener implements View.OnClickListener {
    final GSiSafeMixedExplore explore;
    private final Dialog dialog;

    MixedExploreHomeListener(GSiSafeMixedExplore explore, Dialog dialog) {
        this.explore = explore;
        this.dialog = dialog;
    }

    public final void onClick(View view) {
        this.explore.safe.clearFileList();
        Intent intent = new Intent();
        intent.setClass(this.explore, GSiFunctionSelector.class);
        // 67108864 is Intent.FLAG_ACTIVITY_CLEAR_TOP, so any activities above an existing
        // GSiFunctionSelector in the task are closed and that instance is brought forward.
        intent.setFlags(67108864);
        this.explore.startActivity(intent);
        this.dialog.dismiss();
    }
}
