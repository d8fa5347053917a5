// Stand-in for the transferee image viewer (com.hitomi.tilibrary): what the viewer shows (urls,
// the thumbnails they came from, start page, indicators, loader).
package com.hitomi.tilibrary.transfer;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;

import com.hitomi.tilibrary.loader.ImageLoader;
import com.hitomi.tilibrary.style.IIndexIndicator;
import com.hitomi.tilibrary.style.IProgressIndicator;

import java.util.ArrayList;
import java.util.List;

public class TransferConfig {

    private int nowThumbnailIndex;
    private int offscreenPageLimit;
    private long duration;
    private boolean justLoadHitImage;
    private int imageId;
    private List<String> sourceImageList;
    private List<ImageView> originImageList;
    private IProgressIndicator progressIndicator;
    private IIndexIndicator indexIndicator;
    private ImageLoader imageLoader;
    private RecyclerView recyclerView;
    private ViewPager viewPager;
    private Transferee.OnTransfereeLongClickListener longClickListener;

    public static Builder build() {
        return new Builder();
    }

    public int getNowThumbnailIndex() {
        return nowThumbnailIndex;
    }

    public void setNowThumbnailIndex(int nowThumbnailIndex) {
        this.nowThumbnailIndex = nowThumbnailIndex;
    }

    public int getOffscreenPageLimit() {
        return offscreenPageLimit;
    }

    public void setOffscreenPageLimit(int offscreenPageLimit) {
        this.offscreenPageLimit = offscreenPageLimit;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public boolean isJustLoadHitImage() {
        return justLoadHitImage;
    }

    public int getImageId() {
        return imageId;
    }

    public List<String> getSourceImageList() {
        return sourceImageList == null ? new ArrayList<String>() : sourceImageList;
    }

    public void setSourceImageList(List<String> sourceImageList) {
        this.sourceImageList = sourceImageList;
    }

    public List<ImageView> getOriginImageList() {
        return originImageList == null ? new ArrayList<ImageView>() : originImageList;
    }

    public void setOriginImageList(List<ImageView> originImageList) {
        this.originImageList = originImageList;
    }

    public IProgressIndicator getProgressIndicator() {
        return progressIndicator;
    }

    public void setProgressIndicator(IProgressIndicator progressIndicator) {
        this.progressIndicator = progressIndicator;
    }

    public IIndexIndicator getIndexIndicator() {
        return indexIndicator;
    }

    public void setIndexIndicator(IIndexIndicator indexIndicator) {
        this.indexIndicator = indexIndicator;
    }

    public ImageLoader getImageLoader() {
        return imageLoader;
    }

    public void setImageLoader(ImageLoader imageLoader) {
        this.imageLoader = imageLoader;
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    public ViewPager getViewPager() {
        return viewPager;
    }

    public Transferee.OnTransfereeLongClickListener getLongClickListener() {
        return longClickListener;
    }

    public boolean isSourceEmpty() {
        return sourceImageList == null || sourceImageList.isEmpty();
    }

    /** True when no thumbnail views are known for the images. */
    public boolean isThumbnailEmpty() {
        return (originImageList == null || originImageList.isEmpty()) && recyclerView == null && viewPager == null;
    }

    public static class Builder {
        private final TransferConfig config = new TransferConfig();

        public Builder setSourceImageList(List<String> list) {
            config.sourceImageList = list;
            return this;
        }

        public Builder setProgressIndicator(IProgressIndicator indicator) {
            config.progressIndicator = indicator;
            return this;
        }

        public Builder setIndexIndicator(IIndexIndicator indicator) {
            config.indexIndicator = indicator;
            return this;
        }

        public Builder setJustLoadHitImage(boolean justLoadHitImage) {
            config.justLoadHitImage = justLoadHitImage;
            return this;
        }

        public Builder setRecyclerView(RecyclerView recyclerView) {
            config.recyclerView = recyclerView;
            return this;
        }

        public Builder setViewPager(ViewPager viewPager) {
            config.viewPager = viewPager;
            return this;
        }

        public Builder setImageId(int imageId) {
            config.imageId = imageId;
            return this;
        }

        public Builder setOnLongClcikListener(Transferee.OnTransfereeLongClickListener listener) {
            config.longClickListener = listener;
            return this;
        }

        /** One image: the given view is its thumbnail and url its source. */
        public Builder bindImageView(ImageView imageView, String url) {
            List<ImageView> views = new ArrayList<>();
            views.add(imageView);
            List<String> urls = new ArrayList<>();
            urls.add(url);
            config.originImageList = views;
            config.sourceImageList = urls;
            config.nowThumbnailIndex = 0;
            return this;
        }

        public TransferConfig create() {
            return config;
        }
    }
}
