/*
 * Handles the button on the PIN change error dialog. It records the SD serial and reads the error
 * count and next-available time. If a lockout is still running, it shows dialog 110 and starts the
 * countdown; otherwise it closes the screen's current dialog. In both cases the error dialog
 * itself is dismissed.
 */
package com.beldarex.gsisafe;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;

final class PinChangeErrorListener implements View.OnClickListener {
    final GSiSafePinChange pinChange;
    private final Dialog dialog;

    PinChangeErrorListener(GSiSafePinChange pinChange, Dialog dialog) {
        this.pinChange = pinChange;
        this.dialog = dialog;
    }

    public final void onClick(View view) {
        ((GSiSafe)this.pinChange.getApplication()).recordSdSerial();
        SharedPreferences prefs = this.pinChange.getSharedPreferences("GSiSafePref", Context.MODE_PRIVATE);
        int errorCount = prefs.getInt("GSiSafeErrCnt", 0) + 1;
        long now = System.currentTimeMillis();
        // A missing key defaults to now, so the lockout test below fails and no countdown starts.
        long nextAvailable = prefs.getLong("GSiSafeNextAvailable", now);
        // After too many failures, show the waiting dialog until the lockout ends
        if(errorCount > 2 && now < nextAvailable) {
            // Example: nextAvailable 45,000 ms ahead gives remaining 45000, passed to startLockout
            // as an int.
            long remaining = nextAvailable - now;
            this.pinChange.showDialog(110);
            this.pinChange.startLockout((int)remaining);
        } else if(this.pinChange.dialog != null) {
            this.pinChange.dialog.dismiss();
        }

        // Runs on both branches, so the error dialog always closes after the click.
        this.dialog.dismiss();
    }
}
