/*
 * Saves the raw screen coordinates of each touch on the explore screen into its touchX and touchY
 * fields.
 */
package com.beldarex.gsisafe;

import android.view.MotionEvent;
import android.view.View;

final class MixedExploreTouchListener implements View.OnTouchListener {
    final GSiSafeMixedExplore explore;

    MixedExploreTouchListener(GSiSafeMixedExplore explore) {
        this.explore = explore;
    }

    public final boolean onTouch(View view, MotionEvent event) {
        this.explore.touchX = event.getRawX();
        this.explore.touchY = event.getRawY();
        // Returning false leaves the event unconsumed, so click and other handlers still receive
        // it.
        return false;
    }
}
