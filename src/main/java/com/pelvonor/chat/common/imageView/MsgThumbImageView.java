/*
 * Draws a photo or video thumbnail clipped by an optional mask drawable. onDraw paints the image
 * into an offscreen layer and then paints the mask over it with DST_IN, which keeps image pixels
 * only where the mask is opaque. loadAsPath tags the view with the message id, so a view recycled
 * for another message ignores a bitmap that arrives late.
 */
package com.pelvonor.chat.common.imageView;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

/**
 * Thumbnail of a photo or video message, cut to the shape of the bubble's mask drawable.
 */
public class MsgThumbImageView extends AppCompatImageView {

    /**
     * Gets {width, height} of the decoded bitmap, for example {400, 300}, so the caller can size
     * the bubble to it.
     */
    public interface Callback {
        void success(int[] bounds);
    }

    private final Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Drawable mask;

    public MsgThumbImageView(Context context) {
        super(context);
        init();
    }

    public MsgThumbImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MsgThumbImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // DST_IN keeps the image already drawn and scales its alpha by the mask's alpha.
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        setScaleType(ScaleType.CENTER_CROP);
    }

    private void setMask(int maskResId) {
        // A resource id of 0 removes the mask, and onDraw then draws the plain image.
        mask = maskResId != 0 ? getResources().getDrawable(maskResId) : null;
        invalidate();
    }

    public void loadAsResource(int resId, int maskResId) {
        setMask(maskResId);
        setImageResource(resId);
    }

    /**
     * Loads a local path or URL at most width x height; callback gets the decoded size. id names
     * the message the picture belongs to.
     */
    public void loadAsPath(String path, String id, int width, int height, int maskResId, final Callback callback) {
        setMask(maskResId);
        setTag(id);
        final String tagId = id;
        Glide.with(getContext()).load(path).asBitmap().into(new SimpleTarget<Bitmap>(width, height) {
            @Override
            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                // If the view was bound to another id (or changed between null and an id) while
                // the load ran, the bitmap is dropped and the callback is not called.
                if (tagId == null ? getTag() != null : !tagId.equals(getTag())) {
                    return;
                }
                setImageBitmap(resource);
                if (callback != null) {
                    callback.success(new int[]{resource.getWidth(), resource.getHeight()});
                }
            }
        });
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mask == null || getWidth() == 0 || getHeight() == 0) {
            super.onDraw(canvas);
            return;
        }
        // saveLayer keeps the image in its own layer, so DST_IN cuts only this view's pixels and
        // not what lies beneath it.
        int save = canvas.saveLayer(0, 0, getWidth(), getHeight(), null);
        super.onDraw(canvas);
        // Each draw allocates a mask bitmap at the view's size and recycles it once it has been
        // drawn.
        Bitmap maskBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        Canvas maskCanvas = new Canvas(maskBitmap);
        mask.setBounds(0, 0, getWidth(), getHeight());
        mask.draw(maskCanvas);
        canvas.drawBitmap(maskBitmap, 0, 0, maskPaint);
        maskBitmap.recycle();
        canvas.restoreToCount(save);
    }
}
