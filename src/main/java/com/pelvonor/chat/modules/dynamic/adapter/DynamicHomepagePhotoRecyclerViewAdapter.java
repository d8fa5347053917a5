/*
 * Shows a user's homepage photos as RecyclerView rows and opens a full-screen viewer when one is
 * tapped, following the same flow as the ViewPager adapter. Binding hides the image, starts
 * loading it from a URL derived from the photo's file name, and reveals it when loading completes.
 * A tap builds the URL list of every photo. If any of them is a GIF, the list goes to
 * PhotoViewerActivity. Otherwise Transferee is configured with the RecyclerView, opens at the
 * tapped row and offers to save a photo on long press.
 */
package com.pelvonor.chat.modules.dynamic.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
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

public class DynamicHomepagePhotoRecyclerViewAdapter extends RecyclerView.Adapter<DynamicHomepagePhotoRecyclerViewAdapter.MyViewHolder> {
    private Context mContext;
    private List<Photo> mData;
    /**
     * Obtained once from Transferee.getDefault and reused. Each tap applies a fresh config to it.
     */
    private Transferee mTransferee;
    /**
     * Handed to Transferee on each tap, together with the id of the image view inside each row.
     */
    private RecyclerView mRecyclerView;

    class MyViewHolder extends RecyclerView.ViewHolder {
        private ImageView mIvPhoto;

        public MyViewHolder(View itemView) {
            super(itemView);
            mIvPhoto = itemView.findViewById(R.id.item_homepage_single_photo);
        }
    }

    public DynamicHomepagePhotoRecyclerViewAdapter(Context context, List<Photo> data,RecyclerView recyclerView) {
        this.mContext = context;
        this.mData = data;
        mTransferee = Transferee.getDefault(context);
        mRecyclerView=recyclerView;
    }


    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated with mContext rather than the parent's context. Passing parent with false gives
        // layout params without attaching the row.
        View itemView = LayoutInflater.from(mContext).inflate(R.layout.item_homepage_single_photo, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull final MyViewHolder holder, final int position) {
        // Reset first because holders are recycled. Without it, a reused row would look loaded,
        // and accept taps, before its new image arrives.
        holder.mIvPhoto.setVisibility(View.GONE);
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
                // Making the image visible is what lets the click handler below act on this row.
                holder.mIvPhoto.setVisibility(View.VISIBLE);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
            }
        }).imgView(holder.mIvPhoto).build();

        ImageLoaderUtil.getInstance().loadImage(mContext, imageLoader);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A hidden image means this row's load has not completed or has failed, so the tap
                // is ignored.
                if(holder.mIvPhoto.getVisibility()==View.GONE){
                    return;
                }
                final ArrayList<String> list=new ArrayList<>();
                boolean hasGif=false;
                for (int i=0;i<mData.size();i++){
                    String url = OtherUtils.getFileUrl(mData.get(i).getFilename());
                    list.add(url);
                    // One GIF anywhere in the set routes the whole list to PhotoViewerActivity. A
                    // name matches on .gif or gif_, so both b.gif and gif_7.png count.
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
                // RecyclerView and the row image id.
                TransferConfig transConfig = TransferConfig.build()
                        .setSourceImageList(list)
                        .setProgressIndicator(new ProgressPieIndicator())
                        .setIndexIndicator(new NumberIndexIndicator())
                        .setJustLoadHitImage(true)
                        .setRecyclerView(mRecyclerView)
                        .setImageId(R.id.item_homepage_single_photo).setOnLongClcikListener(new Transferee.OnTransfereeLongClickListener() {
                    @Override
                    public void onLongClick(final ImageView imageView, int pos) {
                        PopMenuView.getInstance().addMenu("保存图片", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The instanceof check runs first, so the BitmapDrawable cast is
                                // only reached when it passes. A non-bitmap drawable, or a false
                                // result from saveImageToGallery, shows the failure toast.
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
                // Opens the viewer at the tapped row. The URL list and the rows both follow the
                // order of mData, so position indexes both.
                transConfig.setNowThumbnailIndex(position);
                mTransferee.apply(transConfig).show();
            }
        });

    }

    @Override
    public int getItemCount() {
        // Read directly from the list that was passed in, so the caller must notify the adapter
        // after changing that list.
        return mData.size();
    }

}
