/*
 * A Button whose onTouchEvent returns false without calling super. It never handles touches
 * itself, and unconsumed touches pass to its parent.
 */
package com.beldarex.gsisafe;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Button;

public class CustomButton extends Button {

    public CustomButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public boolean onTouchEvent(MotionEvent event) {
        return false;
    }
}
