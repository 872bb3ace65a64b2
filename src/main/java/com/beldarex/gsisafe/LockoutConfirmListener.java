package com.beldarex.gsisafe;

import android.view.View;

final class LockoutConfirmListener implements View.OnClickListener {
    final GSiSafePinQuery pinQuery;

    LockoutConfirmListener(GSiSafePinQuery pinQuery) {
        this.pinQuery = pinQuery;
    }

    /**
     * Runs access$1100 on the PIN query screen.
     */
    public final void onClick(View view) {
        GSiSafePinQuery.access$1100(this.pinQuery);
    }
}
