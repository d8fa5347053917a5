/*
 * Loads images through Glide for the BaseImgLoader interface, choosing a path from the ImageLoader
 * request it is given. loadImage sends requests that carry a listener to a bitmap path that
 * reports each stage to that listener. Requests without a listener go to either a normal network
 * load or a cache-only load; the choice depends on ImageLoaderUtil.wifiFlag, the request's Wi-Fi
 * strategy and the current network type. loadNormal draws rounded or circular bitmaps when the
 * request asks for a circle or the view is a SimpleDraweeView, and plain center-cropped images
 * otherwise. Glide needs no setup here, so init does nothing and isInited always reports true.
 */
package com.pelvonor.common.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.widget.ImageView;

import com.bumptech.glide.BitmapRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.model.stream.StreamModelLoader;
import com.bumptech.glide.request.FutureTarget;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.bumptech.glide.request.target.SimpleTarget;
import com.facebook.drawee.view.SimpleDraweeView;

import java.io.IOException;
import java.io.InputStream;

public class GlideImgLoader implements BaseImgLoader {


    /**
     * Glide configures itself on first use, so nothing is prepared here.
     */
    @Override
    public void init(Context context) {
    }

    @Override
    public boolean isInited() {
        // Always true, because init has no state to create.
        return true;
    }

    /**
     * A listener takes precedence over the Wi-Fi rules. Without one, a cache-only load happens
     * only when wifiFlag is set, the request's strategy is 1 and getNetWorkType does not return 4.
     * Every other combination, such as strategy 0, or strategy 1 with network type 4, loads
     * normally from the network.
     */
    @Override
    public void loadImage(Context context, ImageLoader img) {
        if (img.getLoadImgListener() != null) {
            loadImage(context, img, img.getLoadImgListener());
        } else {
            if (!ImageLoaderUtil.wifiFlag) {
                loadNormal(context, img);
            } else {
                if (img.getWifiStrategy() == 1) {
                    if (ImageLoaderUtil.getNetWorkType(context) == 4) {
                        loadNormal(context, img);
                    } else {
                        loadCache(context, img);
                    }
                } else {
                    loadNormal(context, img);
                }
            }
        }
    }

    /**
     * Blocks the calling thread until Glide delivers the bitmap decoded at the request's width and
     * height, so the request must carry an image size. Any exception, including a failed load or
     * an interrupted wait, is printed and turns into a null return.
     */
    @Override
    public Bitmap loadImageSync(final Context context, final ImageLoader img) {
        // isCache is always true here, so skipMemoryCache(false) keeps Glide's memory cache in
        // use; each load path below repeats this pattern.
        boolean isCache = true;
        try {
            FutureTarget<Bitmap> futureTarget = Glide.with(context)
                    .load(img.getUrl())
                    .asBitmap()
                    .skipMemoryCache(!isCache)
                    .dontAnimate()
                    .placeholder(img.getPlaceHolder())
                    .into(img.getImageSize().width, img.getImageSize().height);
            return futureTarget.get();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void clear(ImageView imageView) {
        Glide.clear(imageView);
    }

    /**
     * Builds one bitmap request and hands it to a SimpleTarget. The target forwards each Glide
     * callback to the listener and, when the request has a view, also updates that view by hand,
     * because a SimpleTarget is not bound to any view itself.
     */
    private void loadImage(final Context context, final ImageLoader img,
                           final LoadImgListener loadImgListener) {
        boolean isCache = true;
        BitmapRequestBuilder<String, Bitmap> load = Glide.with(context).load(img.getUrl()).asBitmap()
                .skipMemoryCache(!isCache).placeholder(img.getPlaceHolder()).dontAnimate();

        // With a size, the bitmap is decoded to exactly width by height with a center crop.
        // Without one, the default SimpleTarget size is used, which in Glide means the original
        // size, and no crop is applied.
        if (img.getImageSize() != null) {
            load.override(img.getImageSize().width, img.getImageSize().height).centerCrop()
                    .into(new SimpleTarget<Bitmap>() {

                        @Override
                        public void onLoadStarted(Drawable placeholder) {
                            // The listener hears of the start before the placeholder is put on the
                            // view.
                            loadImgListener.onLoadingStarted(img.getUrl(), img.getImgView());
                            if (img.getImgView() != null) {
                                img.getImgView().setImageDrawable(placeholder);
                            }
                        }

                        @Override
                        public void onLoadFailed(Exception e, Drawable errorDrawable) {
                            loadImgListener.onLoadingFailed(img.getUrl(), img.getImgView());
                            if (img.getImgView() != null) {
                                img.getImgView().setImageDrawable(errorDrawable);
                            }

                        }

                        @Override
                        public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                            // The bitmap is set on the view before the listener is told, so a
                            // listener that changes the view afterwards wins.
                            if (img.getImgView() != null) {
                                img.getImgView().setImageBitmap(resource);
                            }
                            loadImgListener.onLoadingComplete(img.getUrl(), img.getImgView(), resource);
                        }

                        @Override
                        public void onLoadCleared(Drawable placeholder) {
                            // A cleared target is reported to the listener as a cancelled load,
                            // and the view falls back to the placeholder.
                            loadImgListener.onLoadingCancelled(img.getUrl(), img.getImgView());
                            if (img.getImgView() != null) {
                                img.getImgView().setImageDrawable(placeholder);
                            }
                        }
                    });

        } else {
            // Same four callbacks as the sized branch above, but without override or center crop.
            load.into(new SimpleTarget<Bitmap>() {

                @Override
                public void onLoadStarted(Drawable placeholder) {
                    loadImgListener.onLoadingStarted(img.getUrl(), img.getImgView());
                    if (img.getImgView() != null) {
                        img.getImgView().setImageDrawable(placeholder);
                    }
                }

                @Override
                public void onLoadFailed(Exception e, Drawable errorDrawable) {
                    loadImgListener.onLoadingFailed(img.getUrl(), img.getImgView());
                    if (img.getImgView() != null) {
                        img.getImgView().setImageDrawable(errorDrawable);
                    }

                }

                @Override
                public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                    if (img.getImgView() != null) {
                        img.getImgView().setImageBitmap(resource);
                    }
                    loadImgListener.onLoadingComplete(img.getUrl(), img.getImgView(), resource);
                }

                @Override
                public void onLoadCleared(Drawable placeholder) {
                    loadImgListener.onLoadingCancelled(img.getUrl(), img.getImgView());
                    if (img.getImgView() != null) {
                        img.getImgView().setImageDrawable(placeholder);
                    }
                }
            });
        }
    }

    /**
     * Both branches use a center crop and the request's placeholder, with animation turned off. A
     * SimpleDraweeView takes the rounded branch even when isCircular is false.
     */
    private void loadNormal(final Context ctx, final ImageLoader img) {
        if (img.isCircular() || img.getImgView() instanceof SimpleDraweeView){
            // plain image views have no rounding params and get a circular crop
            final float[] corners = img.getImgView() instanceof SimpleDraweeView
                    && ((SimpleDraweeView) img.getImgView()).getHierarchy().getRoundingParams() != null
                    ? ((SimpleDraweeView) img.getImgView()).getHierarchy().getRoundingParams().getCornersRadii()
                    : new float[0];
            boolean isCache = true;
            Glide.with(ctx).load(img.getUrl()).asBitmap()
                    .dontAnimate().skipMemoryCache(!isCache)
                    .placeholder(img.getPlaceHolder())
                    .centerCrop()
                    .into(new BitmapImageViewTarget(img.getImgView()) {
                        @Override
                        protected void setResource(Bitmap bitmap) {
                            RoundedBitmapDrawable roundedBitmapDrawable =
                                    RoundedBitmapDrawableFactory.create(ctx.getResources(),
                                            bitmap);
                            // Only the first corner radius is applied, and to all four corners.
                            // For example, radii {12, 12, 0, 0, 0, 0, 0, 0} give a uniform radius
                            // of 12, while an empty array or a first radius of 0 gives a full
                            // circle.
                            if (corners.length > 0 && corners[0] > 0) {
                                roundedBitmapDrawable.setCornerRadius(corners[0]);
                            } else {
                                roundedBitmapDrawable.setCircular(true);
                            }
                            img.getImgView().setImageDrawable(roundedBitmapDrawable);
                        }
                    });
        } else {
            // Without asBitmap, Glide decides the resource type from the data and sets the result
            // on the view directly.
            boolean isCache = true;
            Glide.with(ctx).load(img.getUrl())
                    .dontAnimate().skipMemoryCache(!isCache)
                    .placeholder(img.getPlaceHolder())
                    .centerCrop()
                    .into(img.getImgView());
        }
    }

    /**
     * Shows an image only if Glide already holds it in memory or on disk. The custom loader's
     * fetcher fails every source fetch, so on a miss the load fails and the view keeps its
     * placeholder.
     */
    private void loadCache(Context context, final ImageLoader img) {
        // Memory cache on and DiskCacheStrategy.ALL let both the stored source data and the
        // transformed result be looked up.
        Glide.with(context).using(new StreamModelLoader<String>() {
            @Override
            public DataFetcher<InputStream> getResourceFetcher(final String model, int width, int height) {
                return new DataFetcher<InputStream>() {
                    @Override
                    public InputStream loadData(Priority priority) throws Exception {
                        return loadStream(priority);
                    }

                    // never fetches from the network, so only cached images are shown
                    public InputStream loadStream(Priority priority) throws Exception {
                        // The IOException is what turns a cache miss into a failed load instead of
                        // a download.
                        throw new IOException();
                    }

                    @Override
                    public String getId() {
                        // The URL string is returned as the id, which Glide uses in the key when
                        // looking up cached data.
                        return model;
                    }

                    // Nothing is opened by this fetcher, so there is nothing to cancel or release.
                    @Override
                    public void cancel() {

                    }

                    @Override
                    public void cleanup() {

                    }
                };
            }
        }).load(img.getUrl())
                .skipMemoryCache(false)
                .placeholder(img.getPlaceHolder())
                .dontAnimate()
                .centerCrop()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(img.getImgView());
    }
}
