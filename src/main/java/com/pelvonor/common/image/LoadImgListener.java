package com.pelvonor.common.image;

import android.graphics.Bitmap;
import android.view.View;

/**
 * Progress of one image load. Each loader calls these on the main thread.
 */
public interface LoadImgListener {
    void onLoadingStarted(String imageUri, View view);

    void onLoadingFailed(String imageUri, View view);

    void onLoadingComplete(String imageUri, View view, Bitmap loadedImage);

    void onLoadingCancelled(String imageUri, View view);
}
