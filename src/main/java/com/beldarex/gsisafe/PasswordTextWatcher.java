/*
 * Shows the login hint while the password field is empty and hides it once text is present; of the
 * three watcher callbacks, only afterTextChanged acts.
 */
package com.beldarex.gsisafe;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

final class PasswordTextWatcher implements TextWatcher {
    final GSiSafePinQuery pinQuery;

    PasswordTextWatcher(GSiSafePinQuery pinQuery) {
        this.pinQuery = pinQuery;
    }

    public final void onTextChanged(CharSequence text, int start, int before, int count) {
    }

    public final void beforeTextChanged(CharSequence text, int start, int count, int after) {
    }

    public final void afterTextChanged(Editable editable) {
        // Deleting every character brings the hint back, since the check runs after each edit.
        if(editable.length() == 0) {
            this.pinQuery.loginHint.setVisibility(View.VISIBLE);
        } else {
            // GONE takes the hint out of the layout entirely, so it uses no space while the field
            // has text.
            this.pinQuery.loginHint.setVisibility(View.GONE);
        }

    }
}
