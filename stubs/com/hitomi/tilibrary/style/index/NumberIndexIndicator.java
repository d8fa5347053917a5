// Stand-in for the transferee image viewer (com.hitomi.tilibrary): "3/9" at the top of the viewer.
package com.hitomi.tilibrary.style.index;

import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.hitomi.tilibrary.style.IIndexIndicator;

public class NumberIndexIndicator implements IIndexIndicator {

    private TextView text;

    @Override
    public void attach(FrameLayout parent) {
        text = new TextView(parent.getContext());
        text.setTextColor(Color.WHITE);
        text.setTextSize(16);
        int top = (int) (24 * parent.getResources().getDisplayMetrics().density);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        lp.topMargin = top;
        parent.addView(text, lp);
    }

    @Override
    public void onShow(final ViewPager viewPager) {
        if (text == null || viewPager.getAdapter() == null) return;
        final int count = viewPager.getAdapter().getCount();
        text.setText((viewPager.getCurrentItem() + 1) + "/" + count);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                text.setText((position + 1) + "/" + count);
            }
        });
    }
}
