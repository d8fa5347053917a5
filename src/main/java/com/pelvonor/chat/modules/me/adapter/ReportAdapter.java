/*
 * Backs the report screen's grid of up to nine local images picked through AppHelper.pickPhotos.
 * While fewer than nine are chosen, an add tile follows the photos. Tapping it starts a pick for
 * the remaining slots unless the ReportActivity reports that it is sending. Tapping a photo opens
 * PhotoViewerActivity over all chosen files, and getmDatas hands the chosen items to the activity.
 */
package com.pelvonor.chat.modules.me.adapter;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.pizidea.imagepicker.AndroidImagePicker;
import com.pizidea.imagepicker.bean.ImageItem;
import com.pelvonor.chat.AppHelper;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.model.Photo;
import com.pelvonor.chat.modules.me.PhotoViewerActivity;
import com.pelvonor.chat.modules.me.ReportActivity;
import com.pelvonor.chat.utils.OtherUtils;
import com.quezhao.huakui.R;

import java.util.ArrayList;
import java.util.List;

public class ReportAdapter extends RecyclerView.Adapter<ReportAdapter.ViewHolder> {

    private List<ImageItem> mDatas = new ArrayList<>();
    private ReportActivity context;
    private boolean mIsShowCamera;

    public ReportAdapter(ReportActivity context, boolean isShowCamera) {
        this.context = context;
        this.mIsShowCamera = isShowCamera;
    }

    @Override
    public ReportAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.gridview_item_photo, null);
        return new ViewHolder(view);
    }

    @Override
    public int getItemCount() {
        // With nine or more photos the add tile is dropped. Below that it takes one extra
        // position, so 4 photos give 5 cells.
        if (mDatas.size() >= 9) {
            return 9;
        } else {
            return mDatas.size() + 1;
        }
    }

    public void clear() {
        mDatas.clear();
        notifyDataSetChanged();
    }

    public void addAll(List<ImageItem> list) {
        // New items are appended after the current photos; for example, with 3 photos, adding 2
        // marks positions 3 and 4.
        int positionStart = mDatas.size();
        if (mDatas.addAll(list)) {
            notifyItemRangeChanged(positionStart, list.size());
        }
    }

    @Override
    public void onBindViewHolder(ReportAdapter.ViewHolder holder, int position) {
        // The position just past the last photo is the add tile.
        if (position == mDatas.size()) {
            if(position == 9){
                holder.itemView.setVisibility(View.GONE);
            }
            // A recycled cell may have shown a photo, so its thumbnail is replaced and the add icon
            // shown again.
            holder.mPhoto.setImageResource(R.drawable.me_placeholder);
            holder.mAdd.setVisibility(View.VISIBLE);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Picking is blocked while the activity reports a send in progress.
                    if(context.isSending()){
                        return;
                    }
                    pickPhotos();
                }
            });
        } else {
            // Made visible again because a recycled holder may have been hidden as an add tile.
            holder.itemView.setVisibility(View.VISIBLE);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context, PhotoViewerActivity.class);
                    intent.putExtra("id", position);
                    intent.putExtra("uid", PreferenceManager.getInstance().getUserId());
                    intent.putExtra("flag","dynamiclist");
                    ArrayList<String> stringList = new ArrayList<>();
                    for (int i = 0; i < mDatas.size(); i++) {
                        stringList.add("file://" + mDatas.get(i).path);
                    }
                    intent.putStringArrayListExtra("photo_list", stringList);
                    context.startActivity(intent);
                }
            });
            if (mDatas.size() > position) {
                holder.mAdd.setVisibility(View.GONE);
                // Photos load from their local file paths through OtherUtils.displayImage.
                OtherUtils.displayImage(context,"file://" + mDatas.get(position).path, holder.mPhoto);
            } else {
                holder.mAdd.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 获取所有照片
     * @return
     */
    public List<ImageItem> getmDatas() {
        // Returns the live list, so changes made by the caller affect what the adapter shows.
        return mDatas;
    }

    /**
     * 选择照片
     */
    private void pickPhotos() {
        // Asks for at most 9 minus the current count, so a pick cannot take the grid past nine;
        // the results arrive through addAll.
        AppHelper.pickPhotos(context, 9 - mDatas.size(), mIsShowCamera, false, new AndroidImagePicker.OnImagePickCompleteListener() {
            @Override
            public void onImagePickComplete(List<ImageItem> items, List<Photo> photos) {
                addAll(items);
            }
        });
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private ImageView mPhoto;
        private ImageView mAdd;

        public ViewHolder(View itemView) {
            super(itemView);
            mPhoto = (ImageView) itemView.findViewById(R.id.imageView_photo);
            mAdd = (ImageView) itemView.findViewById(R.id.imageView_photo_add);
        }
    }

}
