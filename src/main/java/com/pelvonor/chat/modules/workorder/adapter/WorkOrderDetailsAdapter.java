/*
 * Shows the entries of one work order's thread in a RecyclerView, one card per WorkOrder. Each
 * card has a title, a time, and either one video or a swipeable photo strip. The first entry's
 * title gets a problem-description prefix. Entries whose admin_id is not "0" are tinted with
 * mainColor. Entries are appended through addAll, which skips items already held according to
 * WorkOrder.equals, and emptied through clear. Each bind builds a fresh
 * WorkOrderDetailsPhotoPagerAdapter for the card's pager and rebuilds its dot indicators to match.
 */
package com.pelvonor.chat.modules.workorder.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvonor.chat.customview.SquareLayout;
import com.pelvonor.chat.modules.video.VideoPlayer;
import com.pelvonor.chat.modules.workorder.model.WorkOrder;
import com.pelvonor.chat.utils.OtherUtils;
import com.quezhao.huakui.R;

import java.util.ArrayList;
import java.util.List;

public class WorkOrderDetailsAdapter extends RecyclerView.Adapter<WorkOrderDetailsAdapter.ItemHolder> {
    private Context context;
    private List<WorkOrder> mDatas = new ArrayList<>();

    public WorkOrderDetailsAdapter(Context context) {
        super();
        this.context = context;
    }

    public void clear() {
        if (mDatas != null) mDatas.clear();
        notifyDataSetChanged();//最后再刷新
    }

    /**
     * Only items not already held are appended, so loading the same page twice adds nothing. For
     * example, with 5 held and 3 passed, one of which is already present, the list grows to 7 and
     * notifyItemRangeInserted(5, 2) is sent.
     */
    public void addAll(List<WorkOrder> data) {
        int lastIndex = mDatas.size();
        for (WorkOrder workOrder : data) {
            if (!mDatas.contains(workOrder)) {
                mDatas.add(workOrder);
            }
        }
        // If every passed item was already held, no change is reported.
        if (lastIndex != mDatas.size()) {
            notifyItemRangeInserted(lastIndex, Math.abs(mDatas.size() - lastIndex));//最后再刷新
        }
    }

    public WorkOrder getItem(int position) {
        return (mDatas != null) ? mDatas.get(position) : null;
    }

    @Override
    public int getItemCount() {
        return (mDatas != null) ? mDatas.size() : 0;
    }

    @Override
    @NonNull
    public ItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ItemHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_work_order_details, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final ItemHolder holder, int position) {
        WorkOrder workOrder = mDatas.get(position);
        holder.tv_title.setText(workOrder.getTitle());
        holder.tv_title.setTextColor(context.getResources().getColor(R.color.black));

        // Row 0 is the first entry in the thread, and only it gets the problem-description label
        // before its title.
        if (position == 0) {
            holder.tv_title.setText("问题描述：" + workOrder.getTitle());
        } else {
            holder.tv_title.setText(workOrder.getTitle());
        }

        // An admin_id of "0" keeps the title black, and any other value uses mainColor.
        // getAdmin_id must not return null, since equals is called on it.
        if (workOrder.getAdmin_id().equals("0")) {
            holder.tv_title.setTextColor(context.getResources().getColor(R.color.black));
        } else {
            holder.tv_title.setTextColor(context.getResources().getColor(R.color.mainColor));
        }

        holder.tv_time.setText(workOrder.getCreated_at_text());

        // Visibility is set on every bind because holders are recycled and may still carry another
        // entry's layout.
        holder.work_order_video_layout.setVisibility(workOrder.getVideo_list().size() > 0 ? View.VISIBLE : View.GONE);
        holder.work_order_photo_layout.setVisibility(workOrder.getPhoto_list().size() > 0 ? View.VISIBLE : View.GONE);

        // A video takes priority. Only the first video is shown, and the photo area is hidden even
        // if the entry also has photos.
        if (workOrder.getVideo_list().size() > 0) {
            WorkOrder.VideoListBean videoListBean = workOrder.getVideo_list().get(0);
            String url = videoListBean.getUrl();
            String cover = videoListBean.getCover();
            // The length string is parsed as an integer and divided by 1000 before formatting. For
            // example, "65000" becomes 65 seconds. A value of 0 or below shows "00:00", and a
            // non-numeric string throws NumberFormatException.
            int length = Integer.valueOf(videoListBean.getLength());
            holder.work_order_video_length.setText(length > 0 ? OtherUtils.getTimeStr2(length / 1000) : "00:00");
            holder.work_order_video_cover.setImageURI(OtherUtils.getFileUrl(cover));
            holder.work_order_video_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    playVideo(context, holder.work_order_video_cover, cover, url);
                }
            });
            holder.work_order_photo_layout.setVisibility(View.GONE);
        }

        // A new pager adapter is created on every bind, even when the photo area is hidden, so a
        // recycled pager never shows the previous entry's photos.
        holder.work_order_photo_list.setAdapter(new WorkOrderDetailsPhotoPagerAdapter(context, workOrder.getPhoto_list(), holder.work_order_photo_list));
        holder.work_order_photo_point.setVisibility(workOrder.getPhoto_list().size() > 1 ? View.VISIBLE : View.GONE);
        // Dots appear only for two or more photos. setOnPageChangeListener replaces any listener
        // left from an earlier bind, and on each page change it checks the dot at the same index.
        if (workOrder.getPhoto_list().size() > 1) {
            holder.work_order_photo_list.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    ((RadioButton) holder.work_order_photo_point.getChildAt(position)).setChecked(true);
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
            // Dots from the previous entry are cleared first, then one dot is added per photo.
            holder.work_order_photo_point.removeAllViews();
            for (int i = 0; i < workOrder.getPhoto_list().size(); i++) {
                RadioButton radioButton = new RadioButton(context);
                radioButton.setBackgroundResource(R.drawable.view_pager_indicator_6_selector);
                RadioGroup.LayoutParams layoutParams = new RadioGroup.LayoutParams(OtherUtils.dpToPx(6), OtherUtils.dpToPx(6));
                // Every dot except the last gets a 6dp gap on its right, so 3 photos give 3 dots
                // with 2 gaps.
                if (i != workOrder.getPhoto_list().size() - 1)
                    layoutParams.setMargins(0, 0, OtherUtils.dpToPx(6), 0);
                radioButton.setLayoutParams(layoutParams);
                radioButton.setButtonDrawable(null);
                holder.work_order_photo_point.addView(radioButton);
                // The first dot starts checked, matching the pager's opening page.
                if (i == 0) radioButton.setChecked(true);
            }
        }
    }

    static class ItemHolder extends RecyclerView.ViewHolder {
        private final TextView tv_title;
        private final TextView tv_time;
        private final SquareLayout work_order_photo_layout;
        private final ViewPager work_order_photo_list;
        private final RadioGroup work_order_photo_point;
        private final SquareLayout work_order_video_layout;
        private final SimpleDraweeView work_order_video_cover;
        private final TextView work_order_video_length;

        public ItemHolder(View itemView) {
            super(itemView);
            tv_title = itemView.findViewById(R.id.tv_title);
            tv_time = itemView.findViewById(R.id.tv_time);
            work_order_photo_layout = itemView.findViewById(R.id.work_order_photo_layout);
            work_order_photo_list = itemView.findViewById(R.id.work_order_photo_list);
            work_order_photo_point = itemView.findViewById(R.id.work_order_photo_point);
            work_order_video_layout = itemView.findViewById(R.id.work_order_video_layout);
            work_order_video_cover = itemView.findViewById(R.id.work_order_video_cover);
            work_order_video_length = itemView.findViewById(R.id.work_order_video_length);
        }
    }

    /**
     * Playback is handed to VideoPlayer with the cover view, so the player can start from the
     * shown thumbnail.
     */
    private void playVideo(Context context, ImageView imageView, final String cover, final String url) {
        VideoPlayer.playVideo(context, imageView, cover, url);
    }
}
