/*
 * Carries everything a BaseImgLoader needs for one image: the URL, placeholder resource, target
 * view, Wi-Fi strategy, optional size, optional listener and circular flag. Values are set on the
 * nested Builder and copied once by the private constructor. After that the request has no
 * setters, and the getters are the only way to read it.
 */
package com.pelvonor.common.image;

import android.widget.ImageView;

import com.pelvonor.common.R;

public class ImageLoader {
    /**
     * load image type
     */
    private int type;
    /**
     * image's url
     */
    private String url;
    /**
     * place holder img
     */
    private int placeHolder;
    /**
     * image view
     */
    private ImageView imgView;
    /**
     * wifi strategy
     */
    private int wifiStrategy;
    /**
     * image size of need to show in imgView of the url
     */
    private ImageSize imageSize;
    /**
     * loadImg callback
     */
    private LoadImgListener loadImgListener;

    /**
     * the image is displayed is a round
     */
    private boolean isCircular;

    public int getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }

    public int getPlaceHolder() {
        return placeHolder;
    }

    public ImageView getImgView() {
        return imgView;
    }

    public int getWifiStrategy() {
        return wifiStrategy;
    }

    public LoadImgListener getLoadImgListener() {
        return loadImgListener;
    }

    public ImageSize getImageSize() {
        return imageSize;
    }

    public boolean isCircular() {
        return isCircular;
    }

    /**
     * Copies every builder field, so later changes to the builder do not reach a request that is
     * already built.
     */
    private ImageLoader(Builder builder) {
        this.type = builder.type;
        this.url = builder.url;
        this.placeHolder = builder.placeHolder;
        this.imgView = builder.imgView;
        this.wifiStrategy = builder.wifiStrategy;
        this.imageSize = builder.imageSize;
        this.loadImgListener = builder.loadImgListener;
        this.isCircular = builder.isCircular;
    }

    public static class Builder {
        private int type;

        private String url;

        private int placeHolder;

        private ImageView imgView;

        private int wifiStrategy;

        private ImageSize imageSize;

        private LoadImgListener loadImgListener;

        private boolean isCircular;

        /**
         * Defaults are type 2, an empty URL, the shared default placeholder color, no view,
         * strategy 0, no size, no listener and not circular. With strategy 0 the Glide loader
         * never chooses its cache-only path.
         */
        public Builder() {
            this.type = 2;
            this.url = "";
            placeHolder = R.color.default_place_holder_color;
            imgView = null;
            wifiStrategy = 0;
            imageSize = null;
            loadImgListener = null;
            isCircular = false;
        }

        public Builder type(int type) {
            this.type = type;
            return this;
        }

        public Builder url(String url) {
            this.url = url;
            return this;
        }

        public Builder placeHolder(int placeHolder) {
            this.placeHolder = placeHolder;
            return this;
        }

        public Builder imgView(ImageView imgView) {
            this.imgView = imgView;
            return this;
        }

        /**
         * Stored as wifiStrategy; the Glide loader compares it with 1.
         */
        public Builder strategy(int wifiStrategy) {
            this.wifiStrategy = wifiStrategy;
            return this;
        }

        public Builder imageSize(ImageSize imageSize) {
            this.imageSize = imageSize;
            return this;
        }

        public Builder loadImgListener(LoadImgListener loadImgListener) {
            this.loadImgListener = loadImgListener;
            return this;
        }

        /**
         * Unlike the other setters this returns nothing, so it cannot be chained and must be
         * called as its own statement before build().
         */
        public void circular(boolean circular) {
            this.isCircular = circular;
        }

        /**
         * May be called more than once; each call yields a separate request built from the
         * builder's current values.
         */
        public ImageLoader build() {
            return new ImageLoader(this);
        }
    }
}
