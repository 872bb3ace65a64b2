package com.beldarex.gsisafe;

import android.view.View;

final class UnlockClickListener implements View.OnClickListener {
    final GSiSafePinUnlock pinUnlock;

    UnlockClickListener(GSiSafePinUnlock pinUnlock) {
        this.pinUnlock = pinUnlock;
    }

    public final void onClick(View view) {
        // The unlock button runs access$100 on the unlock screen.
        GSiSafePinUnlock.access$100(this.pinUnlock);
    }
}
