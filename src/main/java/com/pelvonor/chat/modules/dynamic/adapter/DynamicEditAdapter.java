/*
 * Shows the photos and videos picked for a post being edited, one row per ImageItem, and opens the
 * matching viewer when a row is tapped. Video rows show a cover with a play icon, and a tap hands
 * the cover and file names to VideoPlayer. Image rows load the local file, and a tap passes every
 * item's path to PhotoViewerActivity so the viewer can page through the whole set, starting at the
 * tapped one.
 */
package com.pelvonor.chat.modules.dynamic.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pizidea.imagepicker.bean.ImageItem;
import com.pizidea.imagepicker.bean.VideoItem;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.modules.me.PhotoViewerActivity;
import com.pelvonor.chat.modules.video.VideoPlayer;
import com.pelvonor.chat.utils.OtherUtils;
import com.quezhao.huakui.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DynamicEditAdapter extends RecyclerView.Adapter<DynamicEditAdapter.ViewHolder> {

    private Context mContext;
    /**
     * Kept as given, not copied. After changing it, the caller must call a notify method, because
     * getItemCount and binding read it directly.
     */
    private List<ImageItem> mData;

    public class ViewHolder extends RecyclerView.ViewHolder{
        private SimpleDraweeView image;
        private ImageView videoCover;
        private ImageView videoIcon;

        public ViewHolder(View view){
            super(view);
            image=(SimpleDraweeView)view.findViewById(R.id.image);
            videoCover=(ImageView)view.findViewById(R.id.video_cover);
            videoIcon=(ImageView)view.findViewById(R.id.video_icon);
        }
    }

    public DynamicEditAdapter(Context context,List<ImageItem> list){
        mContext=context;
        mData=list;
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_dynamic_edit_image, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {

        final ImageItem item = mData.get(position);

        // Both branches set all three views' visibility because holders are recycled. Leaving one
        // out would let a row keep a previous item's image or play icon.
        if (item instanceof VideoItem){
            OtherUtils.displayImage(mContext,((VideoItem)item).getCover_filename(),holder.videoCover);
            holder.image.setVisibility(View.GONE);
            holder.videoIcon.setVisibility(View.VISIBLE);
            holder.videoCover.setVisibility(View.VISIBLE);
        } else {
            // The path is a local file, so it is wrapped as a file Uri for the drawee view.
            holder.image.setImageURI(Uri.fromFile(new File(item.path)));
            holder.image.setVisibility(View.VISIBLE);
            holder.videoIcon.setVisibility(View.GONE);
            holder.videoCover.setVisibility(View.GONE);
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (item instanceof VideoItem){
                    VideoPlayer.playVideo(mContext,holder.videoCover,((VideoItem)item).getCover_filename(),((VideoItem)item).getFilename());

                } else {
                    Intent intent = new Intent(mContext, PhotoViewerActivity.class);
                    // The index counts all items, videos included. This matches the list built
                    // below, which also takes one entry per item.
                    intent.putExtra("id", position);
                    intent.putExtra("uid", PreferenceManager.getInstance().getUserId());
                    intent.putExtra("flag", "dynamiclist");
                    ArrayList<String> list = new ArrayList<>();
                    for (int i = 0; i < mData.size(); i++) {
                        list.add("file://" + mData.get(i).path);
                    }
                    intent.putStringArrayListExtra("photo_list", list);
                    mContext.startActivity(intent);
                }
            }
        });
    }
}
