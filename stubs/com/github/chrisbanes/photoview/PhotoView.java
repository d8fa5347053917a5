// Stand-in for PhotoView (com.github.chrisbanes.photoview): an ImageView that fits its image and
// zooms it 2x about the tapped point on a double tap (a second double tap fits it again).
package com.github.chrisbanes.photoview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * Only a double tap zooms here, by a fixed 2x with no pinch, drag or fling, whereas the library
 * also pinch-zooms, pans and steps through three scale levels on double taps.
 */
public class PhotoView extends ImageView {

    private final GestureDetector detector;
    private boolean zoomed;

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PhotoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setScaleType(ScaleType.FIT_CENTER);
        detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                return performClick();
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                toggleZoom(e.getX(), e.getY());
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                performLongClick();
            }
        });
    }

    private void toggleZoom(float x, float y) {
        if (getDrawable() == null) {
            return;
        }
        if (zoomed) {
            setScaleType(ScaleType.FIT_CENTER);
            zoomed = false;
            return;
        }
        Matrix m = new Matrix();
        m.setRectToRect(new RectF(0, 0, getDrawable().getIntrinsicWidth(), getDrawable().getIntrinsicHeight()),
                new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        m.postScale(2f, 2f, x, y);
        setScaleType(ScaleType.MATRIX);
        setImageMatrix(m);
        zoomed = true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return detector.onTouchEvent(event) || super.onTouchEvent(event);
    }
}
