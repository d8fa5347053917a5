/*
 * Uses the same line-wrapping measure and layout as FlowLayout, with 8dp spacing and no margin
 * handling. Only measuring and placing are replaced, so RadioGroup keeps its checked-button
 * handling. Both passes skip GONE children and share the same break rule.
 */
package com.pelvonor.chat.customview.flowlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RadioGroup;

/**
 * RadioGroup whose buttons flow left to right and wrap onto new lines; only one can be checked.
 */
public class FlowRadioGroupLayout extends RadioGroup {
    /**
     * 8dp rounded to pixels, for example 16px at density 2. It is used between buttons and between
     * lines.
     */
    private final int spacing;

    public FlowRadioGroupLayout(Context context) {
        this(context, null);
    }

    public FlowRadioGroupLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        spacing = (int) (8 * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Unspecified width means no wrapping; all buttons go on one line.
        int maxWidth = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE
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
            // measureChild ignores child margins, and so do the widths below.
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            int cw = child.getMeasuredWidth();
            int ch = child.getMeasuredHeight();
            // With maxWidth 200, spacing 16 and 90px buttons, lineWidth is 106 after the first
            // button. The second breaks the line because 106 + 90 > 200, so each button takes a
            // line of its own.
            if (lineWidth > 0 && lineWidth + cw > maxWidth) {
                usedWidth = Math.max(usedWidth, lineWidth - spacing);
                height += lineHeight + spacing;
                lineWidth = 0;
                lineHeight = 0;
            }
            lineWidth += cw + spacing;
            lineHeight = Math.max(lineHeight, ch);
        }
        // Removes the trailing spacing of the last line; an empty group gives 0.
        usedWidth = Math.max(usedWidth, lineWidth - spacing);
        height += lineHeight;
        setMeasuredDimension(resolveSize(usedWidth + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int maxRight = r - l - getPaddingRight();
        int x = getPaddingLeft();
        int y = getPaddingTop();
        int lineHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            int cw = child.getMeasuredWidth();
            int ch = child.getMeasuredHeight();
            // Same condition as measure, with x − paddingLeft standing in for lineWidth.
            if (x > getPaddingLeft() && x + cw > maxRight) {
                x = getPaddingLeft();
                y += lineHeight + spacing;
                lineHeight = 0;
            }
            // Placed at its measured size with no margin offset.
            child.layout(x, y, x + cw, y + ch);
            x += cw + spacing;
            lineHeight = Math.max(lineHeight, ch);
        }
    }
}
