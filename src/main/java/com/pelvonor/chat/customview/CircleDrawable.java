/*
 * Draws a bitmap cut to a circle: the paint's BitmapShader fills the circle, so the circle itself
 * acts as the mask. draw scales the shader to the bounds on every call, and the guest flag given
 * at construction adds a white 1dp ring. Alpha and the colour filter go to the bitmap paint only,
 * not to the ring.
 */
package com.pelvonor.chat.customview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

import com.pelvonor.chat.utils.OtherUtils;

/**
 * A bitmap drawn as a circle (an avatar in a danmaku line). A guest's avatar gets a white ring.
 */
public class CircleDrawable extends Drawable {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Bitmap bitmap;
    private final boolean isGuest;

    public CircleDrawable(Context context, Bitmap bitmap, boolean isGuest) {
        this.bitmap = bitmap;
        this.isGuest = isGuest;
        paint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setColor(Color.WHITE);
        ringPaint.setStrokeWidth(OtherUtils.dpToPx(1));
    }

    @Override
    public void draw(Canvas canvas) {
        android.graphics.Rect b = getBounds();
        float size = Math.min(b.width(), b.height());
        // The shorter bitmap side is fitted to the shorter bounds side; for example, a 100x80
        // bitmap in 40x40 bounds gives scale 0.5, so the shader covers 50x40 and the radius-20
        // circle shows its left 40 pixels.
        float scale = size / Math.min(bitmap.getWidth(), bitmap.getHeight());
        Matrix m = new Matrix();
        m.setScale(scale, scale);
        // The shader works in canvas coordinates, so the translate after the scale moves its
        // origin to the bounds' top-left corner.
        m.postTranslate(b.left, b.top);
        paint.getShader().setLocalMatrix(m);
        float r = size / 2f;
        canvas.drawCircle(b.left + r, b.top + r, r, paint);
        if (isGuest) {
            // The radius is inset by half the stroke so the whole ring lies inside the filled
            // circle's edge.
            canvas.drawCircle(b.left + r, b.top + r, r - ringPaint.getStrokeWidth() / 2, ringPaint);
        }
    }

    @Override
    public int getIntrinsicWidth() {
        return bitmap.getWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return bitmap.getHeight();
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
