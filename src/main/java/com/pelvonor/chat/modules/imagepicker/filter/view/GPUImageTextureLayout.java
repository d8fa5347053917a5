/*
 * Frame layout that shows an image through a GPUImage texture view so a GPU filter can be applied
 * and re-rendered. setDataSource builds the inner view, and the filter, render and GPUImage calls
 * all act on that view.
 */
package com.pelvonor.chat.modules.imagepicker.filter.view;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.view.GPUImageTextureView;

public class GPUImageTextureLayout extends FrameLayout {

    private GPUImageTextureView mImageView;

    public GPUImageTextureLayout(@NonNull Context context) {
        this(context, null);
    }

    public GPUImageTextureLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GPUImageTextureLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setDataSource(String path) {
        // Only a path ending in the lowercase suffix .mp4 counts as video; any other path, such as
        // clip.MP4 or photo.jpg, takes the image branch.
        setDataSource(!path.endsWith(".mp4"), path);
    }

    /**
     * Only the image case builds a view; for video nothing is added and mImageView keeps its
     * earlier value. Each image call adds one more child view and removes none.
     */
    public void setDataSource(boolean image, String path) {
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        lp.gravity = Gravity.CENTER;
        if (image) {
            mImageView = new GPUImageTextureView(getContext());
            mImageView.setScaleType(GPUImage.ScaleType.VIEW_FIT_CENTER);
            mImageView.setLayoutParams(lp);
            mImageView.setImageBitmap(BitmapFactory.decodeFile(path));
            addView(mImageView);
        }
    }

    public void start() {
    }

    /**
     * This call and requestRender do nothing until an image data source has been set.
     */
    public void setFilter(GPUImageFilter filter) {
        if(mImageView != null){
            mImageView.setFilter(filter);
        }
    }

    public void requestRender() {
        if(mImageView != null){
            mImageView.requestRender();
        }
    }

    /**
     * Needs an image data source first, because mImageView is read here without a null check.
     */
    public GPUImage getGPUImage() {
        return mImageView.getGPUImage();
    }
}
