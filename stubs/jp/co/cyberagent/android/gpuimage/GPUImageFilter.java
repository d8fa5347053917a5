// Stand-in for GPUImage (jp.co.cyberagent.android.gpuimage): the base filter, which leaves the
// image as it is (no GL shader here).
package jp.co.cyberagent.android.gpuimage;

import android.graphics.Bitmap;

public class GPUImageFilter {

    /** Returns the filtered image; the base filter returns it unchanged. */
    public Bitmap apply(Bitmap source) {
        return source;
    }
}
