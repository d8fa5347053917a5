// Stand-in for the transferee image viewer (com.hitomi.tilibrary): shows the configured images
// full screen in a pager, starting at the tapped one; a tap closes it, a long press goes to the
// listener.
package com.hitomi.tilibrary.transfer;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.hitomi.tilibrary.loader.ImageLoader;
import com.hitomi.tilibrary.loader.UniversalImageLoader;
import com.hitomi.tilibrary.style.IProgressIndicator;

import java.util.List;

public class Transferee {

    public interface OnTransfereeLongClickListener {
        void onLongClick(ImageView imageView, int pos);
    }

    private final Context context;
    private TransferConfig config;
    private Dialog dialog;

    private Transferee(Context context) {
        this.context = context;
    }

    public static Transferee getDefault(Context context) {
        return new Transferee(context);
    }

    public Transferee apply(TransferConfig config) {
        this.config = config;
        return this;
    }

    public boolean isShown() {
        return dialog != null && dialog.isShowing();
    }

    /**
     * Opens the viewer at once with the thumbnail's drawable as placeholder, where the library
     * animates the image out of its thumbnail.
     */
    public void show() {
        if (config == null || config.isSourceEmpty() || isShown()) {
            return;
        }
        if (config.getImageLoader() == null) {
            config.setImageLoader(UniversalImageLoader.with(context.getApplicationContext()));
        }
        final List<String> urls = config.getSourceImageList();
        FrameLayout root = new FrameLayout(context);
        root.setBackgroundColor(Color.BLACK);
        ViewPager pager = new ViewPager(context);
        pager.setOffscreenPageLimit(Math.max(1, config.getOffscreenPageLimit()));
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return urls.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, final int position) {
                FrameLayout page = new FrameLayout(context);
                final ImageView image = new ImageView(context);
                image.setScaleType(ImageView.ScaleType.FIT_CENTER);
                page.addView(image, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
                final IProgressIndicator progress = config.getProgressIndicator();
                if (progress != null) {
                    progress.attach(position, page);
                }
                config.getImageLoader().showImage(urls.get(position), image, originDrawable(position),
                        new ImageLoader.Callback() {
                            @Override
                            public void onStart() {
                                if (progress != null) progress.onStart(position);
                            }

                            @Override
                            public void onFinish(boolean success) {
                                if (progress != null) progress.onFinish(position);
                            }
                        });
                image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                    }
                });
                image.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        if (config.getLongClickListener() != null) {
                            config.getLongClickListener().onLongClick(image, position);
                        }
                        return true;
                    }
                });
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        root.addView(pager, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        int index = Math.max(0, Math.min(config.getNowThumbnailIndex(), urls.size() - 1));
        pager.setCurrentItem(index, false);
        if (config.getIndexIndicator() != null && urls.size() > 1) {
            config.getIndexIndicator().attach(root);
            config.getIndexIndicator().onShow(pager);
        }
        dialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.setContentView(root);
        dialog.show();
    }

    /**
     * Closes at once, without the library's animation of the image back into its thumbnail.
     */
    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    /** The thumbnail's drawable for the page, shown until the full image is loaded. */
    private Drawable originDrawable(int position) {
        ImageView thumb = null;
        List<ImageView> origins = config.getOriginImageList();
        if (position < origins.size()) {
            thumb = origins.get(position);
        } else if (config.getImageId() != 0 && config.getRecyclerView() != null) {
            RecyclerView.ViewHolder holder = config.getRecyclerView().findViewHolderForAdapterPosition(position);
            if (holder != null) {
                View v = holder.itemView.findViewById(config.getImageId());
                thumb = v instanceof ImageView ? (ImageView) v : null;
            }
        } else if (config.getImageId() != 0 && config.getViewPager() != null
                && position == config.getViewPager().getCurrentItem()) {
            View v = config.getViewPager().findViewById(config.getImageId());
            thumb = v instanceof ImageView ? (ImageView) v : null;
        }
        return thumb == null ? null : thumb.getDrawable();
    }
}
