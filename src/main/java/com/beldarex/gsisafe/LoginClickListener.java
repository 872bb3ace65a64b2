package com.beldarex.gsisafe;

import android.view.View;

final class LoginClickListener implements View.OnClickListener {
    final GSiSafePinQuery pinQuery;

    LoginClickListener(GSiSafePinQuery pinQuery) {
        this.pinQuery = pinQuery;
    }

    /**
     * The login button runs the same checkPassword step as the Enter key.
     */
    public final void onClick(View view) {
        this.pinQuery.checkPassword();
    }
}
