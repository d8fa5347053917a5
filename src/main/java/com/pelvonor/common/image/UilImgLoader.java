/*
 * Loads images through the Universal Image Loader singleton for the BaseImgLoader interface. init
 * must run before any load. It configures the singleton's memory and disk caching according to
 * whether storage permission is granted, and installs a downloader that fetches over OkHttp with
 * HttpDns resolution. If that setup throws, the library's default configuration is installed
 * instead. Each load builds the same display options and either displays the image into the
 * request's view or, when a listener is present, adapts the library's callbacks to
 * LoadImgListener. clear recycles the bitmap currently shown by a view.
 */
package com.pelvonor.common.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.pelvonor.common.http.HttpDns;
import com.pelvonor.common.permission.PermissionManager;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class UilImgLoader implements BaseImgLoader {

    @Override
    public void loadImage(Context context, ImageLoader img) {
        if (img.getLoadImgListener() != null) {
            loadImage(context, img, img.getLoadImgListener());
        } else {
            // RGB_565 uses 2 bytes per pixel instead of 4, so a 1000x1000 bitmap takes about 2 MB
            // rather than 4 MB, at the cost of transparency. IN_SAMPLE_POWER_OF_2 decodes at
            // fractions such as 1/2 or 1/4 of full size. The placeholder is shown while loading,
            // for an empty URL and on failure.
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .cacheInMemory(true).cacheOnDisc(true).considerExifParams(true)
                    .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                    .bitmapConfig(Bitmap.Config.RGB_565).resetViewBeforeLoading(true)
                    .showImageOnFail(img.getPlaceHolder())
                    .showImageForEmptyUri(img.getPlaceHolder())
                    .showImageOnLoading(img.getPlaceHolder())
                    .build();

            // The library sizes the decode from the view it displays into.
            com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(img.getUrl(), img.getImgView(), options);
        }

    }

    /**
     * Blocks the caller until the bitmap is decoded with the same options the display paths use.
     */
    @Override
    public Bitmap loadImageSync(Context context, ImageLoader img) {
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true).cacheOnDisc(true).considerExifParams(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                .bitmapConfig(Bitmap.Config.RGB_565).resetViewBeforeLoading(true)
                .showImageOnFail(img.getPlaceHolder())
                .showImageForEmptyUri(img.getPlaceHolder())
                .showImageOnLoading(img.getPlaceHolder())
                .build();

        // Converts the request's size into the library's own ImageSize type. It stays null when no
        // size was given, which leaves the target size to the library.
        com.nostra13.universalimageloader.core.assist.ImageSize imageSize = null;
        if (img.getImageSize() != null) {
            imageSize = new com.nostra13.universalimageloader.core.assist.ImageSize(img.getImageSize().width, img.getImageSize().height);
        }
        return com.nostra13.universalimageloader.core.ImageLoader.getInstance()
                .loadImageSync(img.getUrl(), imageSize, options);
    }

    @Override
    public void clear(ImageView imageView) {
        releaseImageViewResouce(imageView);
    }

    /**
     * Recycles the view's bitmap, freeing its pixel memory at once; after this that bitmap can no
     * longer be drawn. A null view, a drawable that is not a BitmapDrawable, or an already
     * recycled bitmap is left alone.
     */
    private void releaseImageViewResouce(ImageView imageView) {
        if (imageView == null) {
            return;
        }
        Drawable drawable = imageView.getDrawable();
        if (drawable != null && drawable instanceof BitmapDrawable) {
            BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
            Bitmap bitmap = bitmapDrawable.getBitmap();
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
    }

    /**
     * Storage permission decides the setup. With READ_EXTERNAL_STORAGE granted, the setup adds a
     * 50 MB LRU memory cache (52,428,800 bytes), a disk cache of 1024^3 bytes, disk caching on by
     * default, and debug logs. Without it, the library's default memory cache is used and disk
     * caching is off by default. Both setups cap in-memory decodes at 1080x1920, run three worker
     * threads one step below normal priority in FIFO order, and keep one size per image in memory.
     */
    @Override
    public void init(Context context) {
        try {
            ImageLoaderConfiguration config = null;
            if (PermissionManager.hasPermission(context, "android.permission.READ_EXTERNAL_STORAGE")) {
                // Called for its side effect: getImgCachePathDir creates the directory tree if it
                // is missing. The File object itself is not kept.
                new File(getImgCachePathDir());
                config = new ImageLoaderConfiguration.Builder(context)
                        .memoryCacheExtraOptions(1080, 1920)
                        .threadPoolSize(3)
                        .threadPriority(Thread.NORM_PRIORITY - 1)
                        .tasksProcessingOrder(QueueProcessingType.FIFO)
                        .denyCacheImageMultipleSizesInMemory()
                        .memoryCache(new LruMemoryCache(50 * 1024 * 1024))
                        .diskCacheSize(1024 * 1024 * 1024)
                        .imageDownloader(new DownloadImageFromNetWork(context)) // 重新定义ImageDownloader的作用
                        .defaultDisplayImageOptions(new DisplayImageOptions.Builder()
                                .cacheInMemory(true)
                                .cacheOnDisk(true)
                                .build())
                        .writeDebugLogs()
                        .build();
            } else {
                config = new ImageLoaderConfiguration.Builder(context)
                        .memoryCacheExtraOptions(1080, 1920)
                        .threadPoolSize(3)
                        .threadPriority(Thread.NORM_PRIORITY - 1)
                        .tasksProcessingOrder(QueueProcessingType.FIFO)
                        .denyCacheImageMultipleSizesInMemory()
                        .imageDownloader(new DownloadImageFromNetWork(context)) // 重新定义ImageDownloader的作用
                        .defaultDisplayImageOptions(new DisplayImageOptions.Builder()
                                .cacheInMemory(true)
                                .cacheOnDisk(false)
                                .build())
                        .build();
            }
            // An exception from building or applying the configuration is printed and execution
            // falls through to the check below.
            com.nostra13.universalimageloader.core.ImageLoader.getInstance().init(config);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Ensures the singleton is initialised even when the configured setup threw. This uses
        // library defaults, including the stock downloader rather than the OkHttp one.
        if (!com.nostra13.universalimageloader.core.ImageLoader.getInstance().isInited()) {
            com.nostra13.universalimageloader.core.ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(context));
        }
    }

    @Override
    public boolean isInited() {
        return com.nostra13.universalimageloader.core.ImageLoader.getInstance().isInited();
    }

    //---------------------------------- PRIVATE ----------------------------------
    private void loadImage(Context context, ImageLoader img, final LoadImgListener loadImgListener) {
        // Same options as the plain path; the listener is the only difference.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true).cacheOnDisc(true).considerExifParams(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                .bitmapConfig(Bitmap.Config.RGB_565).resetViewBeforeLoading(true)
                .showImageOnLoading(img.getPlaceHolder())
                .showImageForEmptyUri(img.getPlaceHolder())
                .showImageOnFail(img.getPlaceHolder())
                .build();

        com.nostra13.universalimageloader.core.assist.ImageSize imageSize = null;
        if (img.getImageSize() != null) {
            imageSize = new com.nostra13.universalimageloader.core.assist.ImageSize(img.getImageSize().width, img.getImageSize().height);

        }

        // With a view, the image is displayed into it and sized from the view, so imageSize only
        // matters in the view-less branch. Every callback is forwarded to LoadImgListener without
        // its FailReason, and the trailing null passes no progress listener.
        if (null != img.getImgView()) {
            com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(img.getUrl(), img.getImgView(), options, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                    if (loadImgListener != null) {
                        loadImgListener.onLoadingStarted(imageUri, view);
                    }
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    if (loadImgListener != null) {
                        loadImgListener.onLoadingFailed(imageUri, view);
                    }
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedBitmap) {
                    if (loadImgListener != null) {
                        loadImgListener.onLoadingComplete(imageUri, view, loadedBitmap);
                    }
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                    if (loadImgListener != null) {
                        loadImgListener.onLoadingCancelled(imageUri, view);
                    }
                }
            }, null);
        } else {
            // Without a view the bitmap is only decoded, at imageSize when one was given, and
            // reaches the caller solely through onLoadingComplete.
            com.nostra13.universalimageloader.core.ImageLoader.getInstance().loadImage(img.getUrl(), imageSize, options, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                    if (loadImgListener != null) {
                        loadImgListener.onLoadingStarted(imageUri, view);
                    }
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    if (loadImgListener != null) {
                        loadImgListener.onLoadingFailed(imageUri, view);
                    }
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedBitmap) {
                    if (loadImgListener != null) {
                        loadImgListener.onLoadingComplete(imageUri, view, loadedBitmap);
                    }
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                    if (loadImgListener != null) {
                        loadImgListener.onLoadingCancelled(imageUri, view);
                    }
                }
            }, null);
        }

    }

    /**
     * Builds the path external storage root, then chat, then img_cache, and creates any missing
     * directories. A failure while creating is printed and the path is still returned, so a caller
     * cannot tell from the result whether the directory exists.
     */
    public static String getImgCachePathDir() {
        String sdcard = Environment.getExternalStorageDirectory().getAbsolutePath();
        StringBuffer sb = new StringBuffer();
        sb.append(sdcard).append(File.separator).append("chat").append(File.separator).append("img_cache");
        try {
            File f = new File(sb.toString());
            if (!f.exists()) {
                f.mkdirs();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sb.toString();
    }

    /**
     * Replaces the library's HTTP fetching with OkHttp so that host names resolve through HttpDns.
     * URIs for other schemes keep BaseImageDownloader's own handling.
     */
    private static class DownloadImageFromNetWork extends BaseImageDownloader {
        public DownloadImageFromNetWork(Context context) {
            super(context);
        }
        @Override
        protected InputStream getStreamFromNetwork(String imageUri, Object extra) throws IOException {
            try {
                // A new client is created on every fetch. newBuilder derives one that adds HttpDns
                // and the base class's readTimeout and connectTimeout, both in milliseconds.
                OkHttpClient client = new OkHttpClient();
                Request request = new Request.Builder().url(imageUri).build();
                OkHttpClient okHttpClient = client.newBuilder().dns(HttpDns.getInstance())
                        .readTimeout(readTimeout, TimeUnit.MILLISECONDS)
                        .connectTimeout(connectTimeout, TimeUnit.MILLISECONDS)
                        .build();
                final Response response = okHttpClient.newCall(request).execute();
                // A non-success response has its body closed so the connection is released, and
                // null is returned. Any exception also ends in a null return.
                if (!response.isSuccessful()) {
                    response.body().close();
                    return null;
                }
                // The body stream is left open for the library to read.
                return response.body().byteStream();
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }
    }

}
