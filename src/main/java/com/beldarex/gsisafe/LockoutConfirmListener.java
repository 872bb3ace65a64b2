/*
 * Click listener bound to one PIN query screen, whose finishWithResult step ends that screen.
 */
package com.beldarex.gsisafe;

import android.view.View;

final class LockoutConfirmListener implements View.OnClickListener {
    /**
     * Screen passed at construction and the only state this listener holds.
     */
    final GSiSafePinQuery pinQuery;

    LockoutConfirmListener(GSiSafePinQuery pinQuery) {
        this.pinQuery = pinQuery;
    }

    /**
     * Runs finishWithResult on the PIN query screen.
     */
    public final void onClick(View view) {
        this.pinQuery.finishWithResult();
    }
}
