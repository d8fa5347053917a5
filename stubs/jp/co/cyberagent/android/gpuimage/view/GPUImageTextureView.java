// Stand-in for GPUImage (jp.co.cyberagent.android.gpuimage.view): shows its image through the
// current filter; requestRender() draws it again.
package jp.co.cyberagent.android.gpuimage.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

/**
 * This stub is an ImageView that shows the bitmap returned by GPUImageFilter.apply, not a
 * GL-rendered TextureView as in GPUImage, so a filter changes the picture only if its apply method
 * does.
 */
public class GPUImageTextureView extends ImageView {

    private final GPUImage gpuImage = new GPUImage();

    public GPUImageTextureView(Context context) {
        super(context);
    }

    public GPUImageTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GPUImage getGPUImage() {
        return gpuImage;
    }

    public void setScaleType(GPUImage.ScaleType scaleType) {
        switch (scaleType) {
            case CENTER_CROP:
                setScaleType(ImageView.ScaleType.CENTER_CROP);
                break;
            case CENTER_INSIDE:
                setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                break;
            default:
                setScaleType(ImageView.ScaleType.FIT_CENTER);
                break;
        }
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        gpuImage.setImage(bm);
        super.setImageBitmap(gpuImage.getBitmapWithFilterApplied());
    }

    public void setFilter(GPUImageFilter filter) {
        gpuImage.setFilter(filter);
        requestRender();
    }

    public void requestRender() {
        Bitmap filtered = gpuImage.getBitmapWithFilterApplied();
        if (filtered != null) {
            super.setImageBitmap(filtered);
        }
        invalidate();
    }
}
