/*
 * Compound view that inflates the menu_button layout into itself and exposes setters that act on
 * its inner views. The icon is set on ImgV_MenuIcon. The click listener and Integer tag go to
 * Relative_Button, not to this layout, so clicks and tags must be read from that inner view.
 */
package com.beldarex.gsisafe;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

public class GSiCustomButton extends RelativeLayout {

    RelativeLayout mRelaButton;

    ImageView mIconButton;

    Context mContext = null;

    /**
     * Static and empty, so calling it has no effect.
     */
    public static void reset() {

    }

    public GSiCustomButton(Context context) {
        super(context);

        initViews(context);
    }

    public GSiCustomButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);
    }

    public GSiCustomButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        initViews(context);
    }

    public final void setIconResource(int resId) {
        mIconButton.setImageResource(resId);
    }

    public final void setOnButtonClickListener(View.OnClickListener listener) {
        mRelaButton.setOnClickListener(listener);
    }

    public final void setButtonTag(int tag) {
        mRelaButton.setTag(Integer.valueOf(tag));
    }

    /**
     * Every constructor calls this. Inflating with this as root attaches the layout as a child and
     * returns this, so findViewById searches the new children. The setters use the fields found
     * here and throw NullPointerException if the layout lacks those ids.
     */
    private void initViews(Context context) {
        mContext = context;
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.menu_button, this);
        mRelaButton = (RelativeLayout)view.findViewById(R.id.Relative_Button);
        mIconButton = (ImageView)view.findViewById(R.id.ImgV_MenuIcon);
    }

}
