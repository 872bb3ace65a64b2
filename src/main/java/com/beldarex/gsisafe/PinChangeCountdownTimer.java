package com.beldarex.gsisafe;

import android.os.CountDownTimer;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.widget.TextView;

final class PinChangeCountdownTimer extends CountDownTimer {
    final GSiSafePinChange pinChange;

    PinChangeCountdownTimer(GSiSafePinChange pinChange, long millisInFuture) {
        // Ticks once a second; onTick receives the remaining milliseconds.
        super(millisInFuture, 1000L);
        this.pinChange = pinChange;
    }

    /**
     * When the wait ends, all three PIN fields and the OK button are enabled again and the wait
     * dialog is closed.
     */
    public final void onFinish() {
        this.pinChange.pinErrorDetail.setText("");
        this.pinChange.firstPinEdit.setFocusable(true);
        this.pinChange.firstPinEdit.setFocusableInTouchMode(true);
        this.pinChange.firstPinEdit.setEnabled(true);
        this.pinChange.firstPinEdit.requestFocus();
        this.pinChange.secondPinEdit.setEnabled(true);
        this.pinChange.secondPinEdit.setFocusableInTouchMode(true);
        this.pinChange.secondPinEdit.setFocusable(true);
        this.pinChange.thirdPinEdit.setEnabled(true);
        this.pinChange.thirdPinEdit.setFocusableInTouchMode(true);
        this.pinChange.thirdPinEdit.setFocusable(true);
        this.pinChange.okButton.setEnabled(true);
        this.pinChange.currentDialog.dismiss();
    }

    public final void onTick(long millisUntilFinished) {
        TextView messageView = (TextView)this.pinChange.currentDialog.findViewById(R.id.dMessage);
        GSiSafePinChange.access$700(this.pinChange, this.pinChange.getString(R.string.TK_SAFE_WAIT, new Object[]{Long.valueOf(millisUntilFinished / 1000L)}));
        // Seconds are integer-divided, so 4999 ms left shows as 4.
        SpannableString message = new SpannableString(this.pinChange.getString(R.string.TK_SAFE_WAIT, new Object[]{Long.valueOf(millisUntilFinished / 1000L)}));
        // digitStart and digitEnd must lie within the formatted message; that range is drawn in
        // opaque red at 1.75 times the size.
        message.setSpan(new ForegroundColorSpan(-65536), this.pinChange.digitStart, this.pinChange.digitEnd, 33);
        message.setSpan(new RelativeSizeSpan(1.75F), this.pinChange.digitStart, this.pinChange.digitEnd, 0);
        messageView.setText(message);
    }
}
