/*
 * Activity that shows the puk_lock layout and closes itself on any key press, still passing the
 * key on to the default handling.
 */
package com.beldarex.gsisafe;

import android.os.Bundle;
import android.view.KeyEvent;

public class GSiSafePukLock extends GSiBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.puk_lock);

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        finish();
        return super.onKeyDown(keyCode, event);
    }
}
