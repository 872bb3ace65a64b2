/*
 * Keeps the new-PIN hint of GSiSafePinChange in step with whether the new-PIN field holds any
 * text, reacting only once an edit is complete.
 */
package com.beldarex.gsisafe;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

final class NewPinHintWatcher implements TextWatcher {
    /**
     * Its newPinHint is read on every edit, so that view must be assigned before the field can
     * first change.
     */
    final GSiSafePinChange pinChange;

    NewPinHintWatcher(GSiSafePinChange pinChange) {
        this.pinChange = pinChange;
    }

    /**
     * Left empty, like beforeTextChanged, because only the finished text matters and
     * afterTextChanged does all the work.
     */
    public final void onTextChanged(CharSequence text, int start, int before, int count) {
    }

    public final void beforeTextChanged(CharSequence text, int start, int count, int after) {
    }

    /**
     * The hint is shown (VISIBLE, 0) only while the field is empty; otherwise it is hidden without
     * keeping its space (GONE, 8).
     */
    public final void afterTextChanged(Editable editable) {
        if(editable.length() == 0) {
            this.pinChange.newPinHint.setVisibility(View.VISIBLE);
        } else {
            this.pinChange.newPinHint.setVisibility(View.GONE);
        }

    }
}
