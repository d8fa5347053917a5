/*
 * The width spec is passed as the height spec, so a 300px width gives a 300px height. Toggling
 * setAvailable requests a new layout only when the flag actually changes.
 */
package com.pelvonor.chat.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * RelativeLayout as tall as it is wide while available (the default); otherwise it measures as
 * usual.
 */
public class SquareLayout extends RelativeLayout {
    private boolean available = true;

    public SquareLayout(Context context) {
        super(context);
    }

    public SquareLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAvailable(boolean available) {
        // Skipping equal values avoids a needless layout pass.
        if (this.available != available) {
            this.available = available;
            requestLayout();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (available) {
            // Children are also measured against the width spec as their height limit.
            super.onMeasure(widthMeasureSpec, widthMeasureSpec);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
