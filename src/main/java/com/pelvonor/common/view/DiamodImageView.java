/*
 * Keeps a diamond Path that matches the view's current size and clips every draw of the Drawee
 * image to it. The four corner triangles outside the diamond are left undrawn.
 */
package com.pelvonor.common.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;

import com.facebook.drawee.view.SimpleDraweeView;

/**
 * Avatar cut to a diamond (a square turned by 45 degrees) that fills the view.
 */
public class DiamodImageView extends SimpleDraweeView {
    private final Path path = new Path();

    public DiamodImageView(Context context) {
        super(context);
    }

    public DiamodImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DiamodImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The path is rebuilt on each size change from the midpoints of the four edges. For a
        // 100x60 view the points are (50,0), (100,30), (50,60) and (0,30), so a view that is not
        // square gets a rhombus.
        path.reset();
        path.moveTo(w / 2f, 0);
        path.lineTo(w, h / 2f);
        path.lineTo(w / 2f, h);
        path.lineTo(0, h / 2f);
        path.close();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Saving and restoring around the clip keeps the clip from reaching anything drawn after
        // super.onDraw.
        int save = canvas.save();
        canvas.clipPath(path);
        super.onDraw(canvas);
        canvas.restoreToCount(save);
    }
}
