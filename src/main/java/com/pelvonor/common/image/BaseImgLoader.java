package com.pelvonor.common.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * One image loading library behind the ImageLoader request description.
 */
public interface BaseImgLoader {
    void init(Context context);

    boolean isInited();

    void loadImage(Context context, ImageLoader img);

    Bitmap loadImageSync(Context context, ImageLoader img);

    void clear(ImageView imageView);
}
