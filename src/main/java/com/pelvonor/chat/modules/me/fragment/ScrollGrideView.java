package com.pelvonor.chat.modules.me.fragment;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * A grid that shows all of its rows at full height, for use inside a scrolling page.
 */
public class ScrollGrideView extends GridView {

    public ScrollGrideView(Context context) {
        super(context);
    }

    public ScrollGrideView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScrollGrideView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
