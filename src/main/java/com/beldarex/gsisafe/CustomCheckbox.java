/*
 * A CheckBox that ignores touches. onTouchEvent returns false without calling super, so tapping it
 * never toggles it. Its state changes only through calls such as setChecked or toggle.
 */
package com.beldarex.gsisafe;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.CheckBox;

public class CustomCheckbox extends CheckBox {
    public CustomCheckbox(Context context) {
        super(context);
    }

    public CustomCheckbox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomCheckbox(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public boolean onTouchEvent(MotionEvent event) {
        return false;
    }
}
