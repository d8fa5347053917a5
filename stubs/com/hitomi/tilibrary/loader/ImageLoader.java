// Stand-in for the transferee image viewer (com.hitomi.tilibrary): how the viewer loads a url.
package com.hitomi.tilibrary.loader;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

public interface ImageLoader {

    interface Callback {
        void onStart();

        void onFinish(boolean success);
    }

    /** Loads url into imageView, showing placeholder (may be null) meanwhile. */
    void showImage(String url, ImageView imageView, Drawable placeholder, Callback callback);

    /** True when url is already in the loader's cache. */
    boolean isLoaded(String url);
}
