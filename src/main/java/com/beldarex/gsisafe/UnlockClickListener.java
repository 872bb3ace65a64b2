package com.beldarex.gsisafe;

import android.view.View;

final class UnlockClickListener implements View.OnClickListener {
    final GSiSafePinUnlock pinUnlock;

    UnlockClickListener(GSiSafePinUnlock pinUnlock) {
        this.pinUnlock = pinUnlock;
    }

    public final void onClick(View view) {
        // The unlock button runs submit on the unlock screen.
        this.pinUnlock.submit();
    }
}
