/*
 * Bold text view: each of the three constructors calls super first and then init, so the bold
 * typeface is set however the view is made, in code or from XML.
 */
package com.pelvonor.chat.customview;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

/**
 * TextView in bold, used for counters.
 */
public class BlodTextView extends AppCompatTextView {
    public BlodTextView(Context context) {
        super(context);
        init();
    }

    public BlodTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BlodTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Runs after super has applied the XML attributes, so it replaces any typeface those set.
     */
    private void init() {
        setTypeface(Typeface.DEFAULT_BOLD);
    }
}
