/*
 * Rebuilds a rounded-rectangle Path whenever the size changes and clips child drawing to it in
 * dispatchDraw. The layout's own background is drawn by draw() before dispatchDraw runs, so it is
 * not clipped; only children are.
 */
package com.pelvonor.chat.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.pelvonor.chat.utils.OtherUtils;

/**
 * RelativeLayout whose content is clipped to rounded corners (6dp).
 */
public class RoundAngleRelativeLayout extends RelativeLayout {
    private final Path path = new Path();
    private final float radius;

    public RoundAngleRelativeLayout(Context context) {
        this(context, null);
    }

    public RoundAngleRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The radius is fixed at construction in pixels, for example 12px at density 2.
        radius = OtherUtils.dpToPx(6);
        setWillNotDraw(false);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Reset first, so the old rectangle from a previous size does not stay in the path.
        path.reset();
        path.addRoundRect(new RectF(0, 0, w, h), radius, radius, Path.Direction.CW);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Save and restore keep the clip from leaking into drawing that follows dispatchDraw.
        int save = canvas.save();
        canvas.clipPath(path);
        super.dispatchDraw(canvas);
        canvas.restoreToCount(save);
    }
}
