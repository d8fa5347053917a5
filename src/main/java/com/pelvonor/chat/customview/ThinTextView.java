/*
 * Applies the light sans-serif typeface at construction in every constructor.
 */
package com.pelvonor.chat.customview;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

/**
 * TextView in the light sans-serif face, used for figures.
 */
public class ThinTextView extends AppCompatTextView {
    public ThinTextView(Context context) {
        super(context);
        init();
    }

    public ThinTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ThinTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Set after super, so it replaces any typeface given through XML attributes. Views from
        // code and from XML end up the same.
        setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));
    }
}
