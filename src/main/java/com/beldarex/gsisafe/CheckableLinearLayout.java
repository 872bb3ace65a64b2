/*
 * A LinearLayout that acts as one Checkable for its contents. After inflation it collects every
 * Checkable view in its subtree, depth first. setChecked and toggle then forward to each of them
 * while the layout keeps its own flag.
 */
package com.beldarex.gsisafe;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.Iterator;

public class CheckableLinearLayout extends LinearLayout implements Checkable {

    private boolean mChecked;

    private ArrayList<Checkable> mCheckables;

    public CheckableLinearLayout(Context context) {
        super(context);
        mCheckables = new ArrayList();
    }

    public CheckableLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mCheckables = new ArrayList();
    }

    /**
     * A Checkable ViewGroup is added and its children are still searched, so nested Checkables are
     * collected as well.
     */
    private void collectCheckables(View v) {
        if (v instanceof Checkable) {
            mCheckables.add((Checkable) v);
        }
        if (v instanceof ViewGroup) {
            int numChildren = ((ViewGroup) v).getChildCount();
            for (int i = 0; i < numChildren; i++) {
                collectCheckables(((ViewGroup) v).getChildAt(i));
            }
        }
    }

    public boolean isChecked() {
        return mChecked;
    }

    /**
     * Collection happens only here, once per inflation. Children added later, or views built
     * without inflation, are not forwarded to.
     */
    protected void onFinishInflate() {
        super.onFinishInflate();
        int numChildren = getChildCount();
        for (int i = 0; i < numChildren; i++) {
            collectCheckables(getChildAt(i));
        }
    }

    public void setChecked(boolean checked) {
        mChecked = checked;

        Iterator iterator = mCheckables.iterator();

        while (iterator.hasNext()) {
            ((Checkable) iterator.next()).setChecked(mChecked);
        }
    }

    /**
     * Each child is toggled on its own, so a child whose state already differs from mChecked stays
     * out of step. setChecked brings them all back in line.
     */
    public void toggle() {
        mChecked = !mChecked;

        Iterator iterator = mCheckables.iterator();

        while (iterator.hasNext()) {
            ((Checkable) iterator.next()).toggle();
        }
    }
}
