// Stand-in for the transferee image viewer (com.hitomi.tilibrary): one dot per page at the bottom,
// the current one solid.
package com.hitomi.tilibrary.style.index;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.hitomi.tilibrary.style.IIndexIndicator;

public class CircleIndexIndicator implements IIndexIndicator {

    private LinearLayout dots;

    @Override
    public void attach(FrameLayout parent) {
        dots = new LinearLayout(parent.getContext());
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        lp.bottomMargin = (int) (24 * parent.getResources().getDisplayMetrics().density);
        parent.addView(dots, lp);
    }

    @Override
    public void onShow(ViewPager viewPager) {
        if (dots == null || viewPager.getAdapter() == null) return;
        int count = viewPager.getAdapter().getCount();
        int size = (int) (6 * dots.getResources().getDisplayMetrics().density);
        dots.removeAllViews();
        for (int i = 0; i < count; i++) {
            View dot = new View(dots.getContext());
            GradientDrawable shape = new GradientDrawable();
            shape.setShape(GradientDrawable.OVAL);
            shape.setColor(Color.WHITE);
            dot.setBackgroundDrawable(shape);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
            lp.leftMargin = lp.rightMargin = size / 2;
            dots.addView(dot, lp);
        }
        select(viewPager.getCurrentItem());
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                select(position);
            }
        });
    }

    private void select(int position) {
        for (int i = 0; i < dots.getChildCount(); i++) {
            dots.getChildAt(i).setAlpha(i == position ? 1f : 0.4f);
        }
    }
}
