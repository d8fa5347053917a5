package com.pelvonor.common.animation.menu.control;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * The LinearLayout holding a folding menu's items; SpringAnimation animates its children.
 * Children may draw outside it while they overshoot.
 */
public class ShrinkLinearLayout extends LinearLayout {

    public ShrinkLinearLayout(Context context) {
        super(context);
        init();
    }

    public ShrinkLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setClipChildren(false);
        setClipToPadding(false);
    }
}
