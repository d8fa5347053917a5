/*
 * Pages through a user's homepage photos in a ViewPager and opens a full-screen viewer on tap.
 * Each page is inflated on demand. Its image is loaded from a URL built from the photo's file name
 * and stays hidden until loading completes. A tap builds the URL list of all photos. If any of
 * them looks like a GIF, the list goes to PhotoViewerActivity. Otherwise Transferee is configured
 * with the ViewPager, starts at the tapped page and offers to save a photo on long press.
 */
package com.pelvonor.chat.modules.dynamic.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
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
import com.pelvonor.chat.model.Photo;
import com.pelvonor.chat.modules.me.PhotoViewerActivity;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.chat.utils.ToastUtils;
import com.pelvonor.common.image.ImageLoader;
import com.pelvonor.common.image.ImageLoaderUtil;
import com.pelvonor.common.image.LoadImgListener;
import com.quezhao.huakui.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 主页照片 ViewPager 的适配器
 */
public class DynamicHomepagePhotoPagerAdapter extends PagerAdapter {

    private Context mContext;
    private List<Photo> mData;
    /**
     * Obtained once from Transferee.getDefault and reused for every tap. Each tap applies a fresh
     * config to it.
     */
    private Transferee mTransferee;
    private ViewPager mViewPager;
    public DynamicHomepagePhotoPagerAdapter(Context context, List<Photo> data, ViewPager viewPager) {
        mContext = context;
        mData = data;
        mViewPager = viewPager;
        mTransferee = Transferee.getDefault(context);
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as the key, so the key and the view are the
        // same object.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {

        View inflate=View.inflate(mContext,R.layout.item_homepage_photo,null);
        final ImageView image=inflate.findViewById(R.id.item_homepage_photo);
        // Hidden until the loader reports completion. The click handler reads this state to ignore
        // taps on pages whose image has not loaded, including failed loads, which leave it hidden.
        image.setVisibility(View.GONE);

        String url = OtherUtils.getFileUrl(mData.get(position).getFilename());
        ImageLoader imageLoader = new ImageLoader.Builder().url(url).loadImgListener(new LoadImgListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
            }

            @Override
            public void onLoadingFailed(String imageUri, View view) {
            }

            @Override
            public void onLoadingComplete(String imageUri, View loadedImage, Bitmap bitmap) {
                image.setVisibility(View.VISIBLE);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
            }
        }).imgView(image).build();

        ImageLoaderUtil.getInstance().loadImage(mContext, imageLoader);

        // The page is added to the container before it is returned, as PagerAdapter expects of
        // instantiateItem.
        container.addView(inflate);

        inflate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A still-hidden image means loading has not finished or has failed, so nothing is
                // opened.
                if(image.getVisibility()==View.GONE){
                    return;
                }
                final ArrayList<String> list=new ArrayList<>();
                boolean hasGif=false;
                for (int i=0;i<mData.size();i++){
                    String url = OtherUtils.getFileUrl(mData.get(i).getFilename());
                    list.add(url);
                    // A single GIF in the set sends the whole list to PhotoViewerActivity instead
                    // of Transferee. A file name matches if it contains .gif or gif_, so both
                    // a.gif and gif_12.jpg count.
                    if(mData.get(i).getFilename().contains(".gif")||mData.get(i).getFilename().contains("gif_")) {
                        hasGif=true;
                    }

                }
                if(hasGif){
                    Intent intent = new Intent(mContext, PhotoViewerActivity.class);
                    // Passes the tapped position as the start index, the current user's id, the
                    // fixed flag dynamiclist and the URL list.
                    intent.putExtra("id", position);
                    intent.putExtra("uid", PreferenceManager.getInstance().getUserId());
                    intent.putExtra("flag", "dynamiclist");
                    intent.putStringArrayListExtra("photo_list", list);
                    mContext.startActivity(intent);
                    return;
                }
                // The config gets the full URL list, pie progress and number index indicators, the
                // ViewPager, and the id of the image view inside each page.
                TransferConfig transConfig = TransferConfig.build()
                        .setSourceImageList(list)
                        .setProgressIndicator(new ProgressPieIndicator())
                        .setIndexIndicator(new NumberIndexIndicator())
                        .setJustLoadHitImage(true)
                        .setViewPager(mViewPager)
                        .setImageId(R.id.item_homepage_photo)
                        .setOnLongClcikListener(new Transferee.OnTransfereeLongClickListener() {
                            @Override
                            public void onLongClick(final ImageView imageView, int pos) {
                                PopMenuView.getInstance().addMenu("保存图片", new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                // Saving needs a BitmapDrawable. The &&
                                                // short-circuits, so the cast only runs after the
                                                // instanceof check passes. Any other drawable, or a
                                                // false result from saveImageToGallery, shows the
                                                // failure toast.
                                                boolean tenBool = imageView.getDrawable() instanceof BitmapDrawable && OtherUtils.saveImageToGallery(mContext, ((BitmapDrawable) imageView.getDrawable()).getBitmap());
                                                if (tenBool) {
                                                    ToastUtils.getInstance().showToast(mContext, mContext.getString(R.string.save_succ));
                                                } else {
                                                    ToastUtils.getInstance().showToast(mContext, mContext.getString(R.string.save_fail));
                                                }
                                            }
                                        })
                                        .addMenu("取消", new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                            }
                                        })
                                        .show(mContext);
                            }
                        }).create();
                // Starts the viewer at the tapped page. The list and the pages both follow the
                // order of mData, so position indexes both.
                transConfig.setNowThumbnailIndex(position);
                mTransferee.apply(transConfig).show();
            }
        });
        return inflate;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes the page view that instantiateItem returned as this position's key.
        container.removeView((View) object);
    }
}
