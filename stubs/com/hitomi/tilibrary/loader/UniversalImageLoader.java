// Stand-in for the transferee image viewer (com.hitomi.tilibrary): its loader on top of
// Universal-Image-Loader.
package com.hitomi.tilibrary.loader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

public class UniversalImageLoader implements ImageLoader {

    private final com.nostra13.universalimageloader.core.ImageLoader loader;

    private UniversalImageLoader(Context context) {
        loader = com.nostra13.universalimageloader.core.ImageLoader.getInstance();
        if (!loader.isInited()) {
            loader.init(ImageLoaderConfiguration.createDefault(context));
        }
    }

    public static UniversalImageLoader with(Context context) {
        return new UniversalImageLoader(context);
    }

    @Override
    public void showImage(String url, ImageView imageView, Drawable placeholder, final Callback callback) {
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(placeholder)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
        loader.displayImage(url, imageView, options, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                if (callback != null) callback.onStart();
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                if (callback != null) callback.onFinish(true);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                if (callback != null) callback.onFinish(false);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                if (callback != null) callback.onFinish(false);
            }
        });
    }

    @Override
    public boolean isLoaded(String url) {
        if (!MemoryCacheUtils.findCachedBitmapsForImageUri(url, loader.getMemoryCache()).isEmpty()) {
            return true;
        }
        DiskCache diskCache = loader.getDiskCache();
        return diskCache != null && DiskCacheUtils.findInCache(url, diskCache) != null;
    }
}
