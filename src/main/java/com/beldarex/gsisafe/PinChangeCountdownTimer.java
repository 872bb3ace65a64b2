/*
 * Counts down a lockout on the PIN change screen in one-second steps. Each tick rewrites the
 * message in pinChange.dialog with the whole seconds left. When the count ends, the old, new and
 * confirm PIN fields and the confirm button are turned back on and that dialog is dismissed.
 * onTick has no exception guard, so pinChange.dialog must hold a dMessage TextView for every tick.
 */
package com.beldarex.gsisafe;

import android.graphics.Color;
import android.os.CountDownTimer;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.widget.TextView;

final class PinChangeCountdownTimer extends CountDownTimer {
    final GSiSafePinChange pinChange;

    PinChangeCountdownTimer(GSiSafePinChange pinChange, long millisInFuture) {
        // The tick interval is 1000 ms; millisInFuture is the lockout time left.
        super(millisInFuture, 1000L);
        this.pinChange = pinChange;
    }

    public final void onFinish() {
        // Clears any waiting text left in the detail line.
        this.pinChange.detailText.setText("");
        this.pinChange.oldPinEdit.setFocusable(true);
        this.pinChange.oldPinEdit.setFocusableInTouchMode(true);
        this.pinChange.oldPinEdit.setEnabled(true);
        // Focus goes back to the old PIN field, the first field to fill in.
        this.pinChange.oldPinEdit.requestFocus();
        this.pinChange.newPinEdit.setEnabled(true);
        this.pinChange.newPinEdit.setFocusableInTouchMode(true);
        this.pinChange.newPinEdit.setFocusable(true);
        this.pinChange.confirmPinEdit.setEnabled(true);
        this.pinChange.confirmPinEdit.setFocusableInTouchMode(true);
        this.pinChange.confirmPinEdit.setFocusable(true);
        this.pinChange.confirmButton.setEnabled(true);
        // Closes the countdown dialog whose message the ticks were updating.
        this.pinChange.dialog.dismiss();
    }

    public final void onTick(long millisUntilFinished) {
        TextView messageView = (TextView)this.pinChange.dialog.findViewById(R.id.dMessage);
        // Sets firstDigitIndex and lastDigitIndex, which the spans below read, so it must come
        // first. Example: 12,900 ms left formats as 12 seconds.
        this.pinChange.findDigitRange(this.pinChange.getString(R.string.TK_SAFE_WAIT, new Object[]{Long.valueOf(millisUntilFinished / 1000L)}));
        SpannableString message = new SpannableString(this.pinChange.getString(R.string.TK_SAFE_WAIT, new Object[]{Long.valueOf(millisUntilFinished / 1000L)}));
        // firstDigitIndex and lastDigitIndex must lie within the formatted message; that range is drawn in
        // opaque red at 1.75 times the size.
        message.setSpan(new ForegroundColorSpan(Color.RED), this.pinChange.firstDigitIndex, this.pinChange.lastDigitIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        message.setSpan(new RelativeSizeSpan(1.75F), this.pinChange.firstDigitIndex, this.pinChange.lastDigitIndex, 0);
        messageView.setText(message);
    }
}
