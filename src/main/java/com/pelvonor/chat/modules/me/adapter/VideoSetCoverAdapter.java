/*
 * Binds a list of Image items to rows that load each picture from a local file and paint a
 * background behind the items marked selected. The inner holder reads the adapter's context, list
 * and click listener directly, so all three are fixed at construction and shared by every row. A
 * tap reports only the row position to the supplied listener.
 */
package com.pelvonor.chat.modules.me.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.pelvonor.chat.model.Image;
import com.pelvonor.chat.utils.OtherUtils;
import com.quezhao.huakui.R;

import java.util.List;

public class VideoSetCoverAdapter extends RecyclerView.Adapter<VideoSetCoverAdapter.ImgVh> {
    private Context context;
    private List<Image> imgList;
    private AdapterView.OnItemClickListener onItemClickListener;

    public VideoSetCoverAdapter(Context context, AdapterView.OnItemClickListener onItemClickListener, List<Image> imgList) {
        this.context = context;
        this.onItemClickListener = onItemClickListener;
        this.imgList = imgList;
    }

    @NonNull
    @Override
    public ImgVh onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ImgVh(LayoutInflater.from(context).inflate(R.layout.item_me_video_set_cover_recyclerview, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ImgVh holder, int position) {
        holder.setData(position);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the adapter can be built before the images are known.
        return imgList == null ? 0 : imgList.size();
    }


    public class ImgVh extends RecyclerView.ViewHolder {
        private ImageView ivImg;
        private View vBg;

        public ImgVh(@NonNull View itemView) {
            super(itemView);
            ivImg = itemView.findViewById(R.id.small_img);
            vBg = itemView.findViewById(R.id.vBg);
        }

        public void setData(final int position) {
            String imageUrl = "file://" + imgList.get(position).getFilename();
            // Both branches set the color because a recycled holder keeps its previous background;
            // without the else branch a reused row would stay highlighted.
            if (imgList.get(position).isSelected()) {
                vBg.setBackgroundColor(Color.parseColor("#FE5F99"));
            } else {
                vBg.setBackgroundColor(Color.TRANSPARENT);
            }
            OtherUtils.displayImage(context, imageUrl, ivImg);
            ivImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemClickListener != null) {
                        // Parent and view are passed as null and the position also serves as the
                        // id, so listeners must rely on the position argument alone.
                        onItemClickListener.onItemClick(null, null, position, position);
                    }
                }
            });
        }
    }
}
