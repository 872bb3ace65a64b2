/*
 * Counts down a lockout on the PIN query screen once per second. Each tick writes the whole
 * seconds left into pinErrorDetail and into the lock dialog's message, with the digits
 * highlighted. When the count ends, password entry is restored. findDigitRange must fill
 * digitStart and digitEnd before the spans that use them are applied.
 */
package com.beldarex.gsisafe;

import android.graphics.Color;
import android.os.CountDownTimer;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.widget.TextView;

final class LockoutTimer extends CountDownTimer {
    final GSiSafePinQuery pinQuery;

    LockoutTimer(GSiSafePinQuery pinQuery, long millisInFuture) {
        // The interval of 1000 ms makes onTick fire about once a second until millisInFuture, the
        // remaining lockout time, runs out.
        super(millisInFuture, 1000L);
        this.pinQuery = pinQuery;
    }

    /**
     * Enables the password field and login button again, removes dialog 110 so it is built afresh
     * next time, and clears activeDialog before clearLockDialog.
     */
    public final void onFinish() {
        // An empty string removes the countdown text left by the last tick.
        this.pinQuery.pinErrorDetail.setText("");
        this.pinQuery.passwordEdit.setFocusable(true);
        this.pinQuery.passwordEdit.setFocusableInTouchMode(true);
        this.pinQuery.passwordEdit.setEnabled(true);
        this.pinQuery.passwordEdit.requestFocus();
        this.pinQuery.loginButton.setEnabled(true);
        this.pinQuery.removeDialog(110);
        GSiSafePinQuery.activeDialog = 0;
        this.pinQuery.clearLockDialog();
    }

    public final void onTick(long millisUntilFinished) {
        // Integer division truncates: 29,400 ms left shows as 29 seconds. This update runs outside
        // the try, so it still happens when the dialog part fails.
        this.pinQuery.pinErrorDetail.setText(this.pinQuery.getString(R.string.TK_SAFE_WAIT, new Object[]{Long.valueOf(millisUntilFinished / 1000L)}));

        try {
            // If lockDialog is null or has no dMessage TextView, the exception is caught below and
            // only the dialog text goes unchanged.
            TextView messageView = (TextView)this.pinQuery.lockDialog.findViewById(R.id.dMessage);
            // This call sets digitStart and digitEnd, which the two spans below rely on.
            this.pinQuery.findDigitRange(this.pinQuery.getString(R.string.TK_SAFE_WAIT, new Object[]{Long.valueOf(millisUntilFinished / 1000L)}));
            SpannableString message = new SpannableString(this.pinQuery.getString(R.string.TK_SAFE_WAIT, new Object[]{Long.valueOf(millisUntilFinished / 1000L)}));
            message.setSpan(new ForegroundColorSpan(Color.RED), this.pinQuery.digitStart, this.pinQuery.digitEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // The range is drawn at 1.75 times the normal size, alongside the red colour set
            // above.
            message.setSpan(new RelativeSizeSpan(1.75F), this.pinQuery.digitStart, this.pinQuery.digitEnd, 0);
            messageView.setText(message);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
