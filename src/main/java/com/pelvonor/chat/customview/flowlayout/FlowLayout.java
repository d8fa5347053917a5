/*
 * Measure and layout run the same wrap rule. onMeasure walks the children to find line breaks and
 * compute its own size, then onLayout walks them again with the measured sizes and places them.
 * The two loops must keep identical break conditions, or children would be placed past the
 * measured height. Margins are counted through MarginLayoutParams, which the overrides at the end
 * guarantee, and GONE children are skipped in both passes.
 */
package com.pelvonor.chat.customview.flowlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lays its children left to right and wraps to a new line when one does not fit, with a small gap
 * between them.
 */
public class FlowLayout extends ViewGroup {
    /**
     * 6dp rounded to the nearest pixel, for example 12px at density 2. It is used both between
     * items on a line and between lines.
     */
    private final int spacing;

    public FlowLayout(Context context) {
        this(context, null);
    }

    public FlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        spacing = (int) (6 * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        // With an unspecified width, maxWidth is unbounded, so everything stays on one line.
        int maxWidth = widthMode == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE
                : MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        int lineWidth = 0;
        int lineHeight = 0;
        int usedWidth = 0;
        int height = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int cw = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            int ch = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
            // lineWidth > 0 keeps a child wider than the space on its own line instead of leaving
            // an empty line before it.
            if (lineWidth > 0 && lineWidth + cw > maxWidth) {
                // lineWidth carries one trailing spacing, which is removed here. With maxWidth
                // 100, spacing 6 and three 40px children, lineWidth reaches 46 and then 92. The
                // third child breaks the line because 92 + 40 > 100, so usedWidth is 86 and height
                // adds the line height plus 6.
                usedWidth = Math.max(usedWidth, lineWidth - spacing);
                height += lineHeight + spacing;
                lineWidth = 0;
                lineHeight = 0;
            }
            lineWidth += cw + spacing;
            lineHeight = Math.max(lineHeight, ch);
        }
        // Closes the last line. With no visible children this gives max(0, −spacing), which is 0.
        usedWidth = Math.max(usedWidth, lineWidth - spacing);
        height += lineHeight;
        // resolveSize respects EXACTLY and AT_MOST from the parent specs.
        int w = resolveSize(usedWidth + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
        int h = resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(w, h);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // maxRight is in local coordinates, matching the content width used as maxWidth in
        // measure.
        int maxRight = r - l - getPaddingRight();
        int x = getPaddingLeft();
        int y = getPaddingTop();
        int lineHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int cw = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            int ch = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
            // Mirrors the measure rule: x − paddingLeft equals measure's lineWidth, so lines break
            // at the same children.
            if (x > getPaddingLeft() && x + cw > maxRight) {
                x = getPaddingLeft();
                y += lineHeight + spacing;
                lineHeight = 0;
            }
            // The child is placed inside its margins at its measured size.
            child.layout(x + lp.leftMargin, y + lp.topMargin, x + lp.leftMargin + child.getMeasuredWidth(), y + lp.topMargin + child.getMeasuredHeight());
            x += cw + spacing;
            lineHeight = Math.max(lineHeight, ch);
        }
    }

    /**
     * All four overrides keep the params MarginLayoutParams, so the casts in measure and layout
     * never fail. Other params given to addView are converted through generateLayoutParams(p).
     */
    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected LayoutParams generateLayoutParams(LayoutParams p) {
        return new MarginLayoutParams(p);
    }

    @Override
    protected boolean checkLayoutParams(LayoutParams p) {
        return p instanceof MarginLayoutParams;
    }
}
