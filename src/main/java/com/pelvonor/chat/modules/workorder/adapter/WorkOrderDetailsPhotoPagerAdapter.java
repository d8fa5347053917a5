/*
 * Serves one work-order entry's photos as ViewPager pages. Each page's image loads asynchronously
 * and stays hidden until loading completes. Tapping a loaded page opens a full-screen viewer over
 * the whole list. That viewer is PhotoViewerActivity if any filename looks like a GIF; otherwise
 * it is Transferee, which is given this pager and the page image id, with save-to-gallery on long
 * press. Pages are created in instantiateItem and detached in destroyItem. The inflated view
 * itself is the page's key object.
 */
package com.pelvonor.chat.modules.workorder.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.hitomi.tilibrary.style.index.NumberIndexIndicator;
import com.hitomi.tilibrary.style.progress.ProgressPieIndicator;
import com.hitomi.tilibrary.transfer.TransferConfig;
import com.hitomi.tilibrary.transfer.Transferee;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.customview.PopMenuView;
import com.pelvonor.chat.modules.me.PhotoViewerActivity;
import com.pelvonor.chat.modules.workorder.model.WorkOrder;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.chat.utils.ToastUtils;
import com.pelvonor.common.image.ImageLoader;
import com.pelvonor.common.image.ImageLoaderUtil;
import com.pelvonor.common.image.LoadImgListener;
import com.quezhao.huakui.R;

import java.util.ArrayList;
import java.util.List;

public class WorkOrderDetailsPhotoPagerAdapter extends PagerAdapter {
    private Context mContext;
    /**
     * Held by reference and read on every getCount and click, so changes made to this list
     * elsewhere show up here.
     */
    private List<WorkOrder.PhotoListBean> mData;
    private ViewPager mViewPager;
    private Transferee mTransferee;

    public WorkOrderDetailsPhotoPagerAdapter(Context context, List<WorkOrder.PhotoListBean> mData, ViewPager viewPager) {
        this.mContext = context;
        this.mData = mData;
        this.mViewPager = viewPager;
        // One Transferee per adapter, reused for every tap on its pages.
        mTransferee = Transferee.getDefault(context);
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // This matches because instantiateItem returns the page's own root view as its key.
        return view == object;
    }

    @Override
    public Object instantiateItem(@NonNull ViewGroup container, final int position) {
        final View view = View.inflate(mContext, R.layout.item_homepage_photo, null);
        final ImageView ivCover = view.findViewById(R.id.item_homepage_photo);
        // The image is hidden until loading completes. The click handler uses this visibility as
        // its "loaded" flag, so a page whose image failed or is still loading cannot be opened.
        ivCover.setVisibility(View.GONE);
        String url = OtherUtils.getFileUrl(mData.get(position).getFilename());
        ImageLoader imageLoader = new ImageLoader.Builder().url(url)
                .loadImgListener(new LoadImgListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view) {
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        ivCover.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                    }
                })
                .imgView(ivCover).build();
        ImageLoaderUtil.getInstance().loadImage(mContext, imageLoader);
        // The page is added to the container here, and destroyItem removes it again.
        container.addView(view);

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps on an image that has not finished loading are ignored.
                if (ivCover.getVisibility() == View.GONE)
                    return;
                List<String> mList = new ArrayList<>();
                boolean isGif = false;
                // Builds the URL list for all pages, not just the tapped one. A single filename
                // containing ".gif" or "gif_" sends the whole set to PhotoViewerActivity instead
                // of Transferee.
                for (int i = 0; i < mData.size(); i++) {
                    mList.add(OtherUtils.getFileUrl(mData.get(i).getFilename()));
                    if (mData.get(i).getFilename().contains(".gif") || mData.get(i).getFilename().contains("gif_")) {
                        isGif = true;
                    }
                }

                if (isGif) {
                    Intent intent = new Intent(mContext, PhotoViewerActivity.class);
                    intent.putExtra("id", position);
                    intent.putExtra("uid", PreferenceManager.getInstance().getUserId());
                    intent.putExtra("flag", "dynamiclist");
                    // This cast works because mList was created as an ArrayList above.
                    intent.putStringArrayListExtra("photo_list", (ArrayList<String>) mList);
                    mContext.startActivity(intent);
                } else {
                    // setImageId points Transferee at the image view inside each page of
                    // mViewPager, identified by the item_homepage_photo id.
                    TransferConfig transferConfig = TransferConfig.build()
                            .setSourceImageList(mList)
                            .setProgressIndicator(new ProgressPieIndicator())
                            .setIndexIndicator(new NumberIndexIndicator())
                            .setJustLoadHitImage(true)
                            .setViewPager(mViewPager)
                            .setImageId(R.id.item_homepage_photo)
                            .setOnLongClcikListener(new Transferee.OnTransfereeLongClickListener() {
                                @Override
                                public void onLongClick(final ImageView v, int position) {
                                    PopMenuView.getInstance().addMenu("保存图片", new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            // Saving needs the viewer image to hold a
                                            // BitmapDrawable. Any other drawable, or a false
                                            // result from saveImageToGallery, shows the failure
                                            // toast.
                                            if (v.getDrawable() instanceof BitmapDrawable && OtherUtils.saveImageToGallery(mContext, ((BitmapDrawable) v.getDrawable()).getBitmap())) {
                                                ToastUtils.getInstance().showToast(mContext, mContext.getString(R.string.save_succ));
                                            } else {
                                                ToastUtils.getInstance().showToast(mContext, mContext.getString(R.string.save_fail));
                                            }
                                        }
                                    }
                                    ).addMenu("取消", new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                        }
                                    }
                                    ).show(mContext);
                                }
                            })
                            .create();
                    // The viewer opens on the tapped page.
                    transferConfig.setNowThumbnailIndex(position);
                    mTransferee.apply(transferConfig).show();
                }
            }
        });
        return view;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // Undoes the addView in instantiateItem; object is the page view returned there.
        container.removeView((View) object);
    }
}
