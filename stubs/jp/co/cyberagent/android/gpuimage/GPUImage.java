// Stand-in for GPUImage (jp.co.cyberagent.android.gpuimage): holds an image and a filter and gives
// the filtered image.
package jp.co.cyberagent.android.gpuimage;

import android.graphics.Bitmap;

public class GPUImage {

    public enum ScaleType {
        CENTER_INSIDE, CENTER_CROP, VIEW_FIT_CENTER
    }

    private Bitmap image;
    private GPUImageFilter filter = new GPUImageFilter();

    public void setImage(Bitmap bitmap) {
        image = bitmap;
    }

    public void setFilter(GPUImageFilter filter) {
        this.filter = filter == null ? new GPUImageFilter() : filter;
    }

    public GPUImageFilter getFilter() {
        return filter;
    }

    public Bitmap getBitmapWithFilterApplied() {
        return image == null ? null : filter.apply(image);
    }
}
