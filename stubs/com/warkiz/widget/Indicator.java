// Stand-in for IndicatorSeekBar (com.warkiz.widget): the bubble shown above the thumb; its content
// view is the layout given by app:isb_indicator_content_layout, or a plain text of the progress.
package com.warkiz.widget;

import android.view.View;

public class Indicator {

    private final View contentView;

    Indicator(View contentView) {
        this.contentView = contentView;
    }

    public View getContentView() {
        return contentView;
    }
}
