/*
 * Handles the confirm click on the PIN query's dialog 100: it records the SD serial, closes that
 * dialog and, if the stored error count and next-available time show a lockout still running,
 * opens dialog 110 and starts the countdown for the time left.
 */
package com.beldarex.gsisafe;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;

final class DefaultPasswordConfirmListener implements View.OnClickListener {
    final GSiSafePinQuery pinQuery;

    DefaultPasswordConfirmListener(GSiSafePinQuery pinQuery) {
        this.pinQuery = pinQuery;
    }

    public final void onClick(View view) {
        ((GSiSafe)this.pinQuery.getApplication()).recordSdSerial();
        SharedPreferences prefs = this.pinQuery.getSharedPreferences("GSiSafePref", Context.MODE_PRIVATE);
        int errorCount = prefs.getInt("GSiSafeErrCnt", 0) + 1;
        long now = System.currentTimeMillis();
        // A missing GSiSafeNextAvailable defaults to now, so the test now < nextAvailable below is
        // false and no lockout starts.
        long nextAvailable = prefs.getLong("GSiSafeNextAvailable", now);
        this.pinQuery.dismissDialog(100);
        GSiSafePinQuery.activeDialog = 0;
        // After too many failures, show the waiting dialog until the lockout ends
        if(errorCount > 2 && now < nextAvailable) {
            // Example: a stored count of 2 gives errorCount 3; with nextAvailable 30,000 ms ahead,
            // remaining is 30000 and startLockout(30000) runs.
            long remaining = nextAvailable - now;
            GSiSafePinQuery.activeDialog = 110;
            this.pinQuery.showDialog(110);
            this.pinQuery.startLockout((int)remaining);
        }

    }
}
