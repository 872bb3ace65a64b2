/*
 * Dispatches the explorer's toolbar buttons using the Integer stored in each button's tag. Encrypt
 * and decrypt need checked items and then run the card check. Two actions check or uncheck every
 * item, and one re-lists the current folder.
 */
package com.beldarex.gsisafe;

import android.view.View;

final class MixedExploreActionButtonListener implements View.OnClickListener {
    /**
     * Its messageBar, currentPath and safe are read on every click. currentPath must not be null
     * because equalsIgnoreCase is called on it, and the matches ignore case, so "first_layer" is
     * skipped as well.
     */
    final GSiSafeMixedExplore explore;

    MixedExploreActionButtonListener(GSiSafeMixedExplore explore) {
        this.explore = explore;
    }

    public final void onClick(View view) {
        // Any toolbar click closes an open message bar first, even where the action itself is
        // ignored.
        if(this.explore.messageBar != null) {
            this.explore.messageBar.hide();
        }

        // Actions are ignored at the root and on the two virtual top layers
        if(!this.explore.currentPath.equalsIgnoreCase("/") && !this.explore.currentPath.equalsIgnoreCase("First_layer") && !this.explore.currentPath.equalsIgnoreCase("Second_layer")) {
            // The tag must be an Integer action index: 0 and 1 pass true or false to
            // setEncryptMode, 2 and 3 pass them to setAllChecked, 4 reloads the current path.
            switch(((Integer)view.getTag()).intValue()) {
                case 0:
                    // Without checked items, the user is asked to select files and the card is not
                    // checked.
                    if(this.explore.hasCheckedItems()) {
                        // The mode is stored before checkCardState runs, so the card check sees
                        // the chosen direction already set.
                        this.explore.safe.setEncryptMode(true);
                        this.explore.checkCardState();
                    } else {
                        this.explore.showSelectFileDialog();
                    }
                    break;
                case 1:
                    if(this.explore.hasCheckedItems()) {
                        // Mirrors case 0, with encrypt mode turned off.
                        this.explore.safe.setEncryptMode(false);
                        this.explore.checkCardState();
                    } else {
                        this.explore.showSelectFileDialog();
                    }
                    break;
                case 2:
                    this.explore.setAllChecked(true);
                    break;
                case 3:
                    this.explore.setAllChecked(false);
                    break;
                case 4:
                    // Browsing to the path already shown lists it again; tags other than 0 to 4
                    // match no case and do nothing.
                    this.explore.browseTo(this.explore.currentPath);
            }
        }

    }
}
