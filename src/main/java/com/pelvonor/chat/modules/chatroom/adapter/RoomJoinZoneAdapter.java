/*
 * Shows a list of zones as rounded, colour-filled labels and passes a tapped zone's id and name to
 * the RoomZoneJoinDialog given at construction. addAll swaps in a new list and refreshes every
 * row, and onBindViewHolder draws each row from its bean and sets its click handler.
 */
package com.pelvonor.chat.modules.chatroom.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelvonor.chat.model.ZoneList;
import com.pelvonor.chat.modules.chatroom.widget.dialog.RoomZoneJoinDialog;
import com.pelvonor.chat.utils.OtherUtils;
import com.quezhao.huakui.R;

import java.util.ArrayList;
import java.util.List;

public class RoomJoinZoneAdapter extends RecyclerView.Adapter<RoomJoinZoneAdapter.ViewHolder> {

    private List<ZoneList.ZoneListBean> mDatas = new ArrayList<>();
    private Context context;
    private RoomZoneJoinDialog mRoomZoneJoinDialog;

    public RoomJoinZoneAdapter(Context context, RoomZoneJoinDialog dialog) {
        this.context = context;
        this.mRoomZoneJoinDialog = dialog;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_join_zone, parent, false));
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    /**
     * This replaces rather than appends: old entries are cleared first, so passing the same list
     * twice leaves one copy, and an empty list empties the view.
     */
    public void addAll(List<ZoneList.ZoneListBean> list) {
        mDatas.clear();
        mDatas.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final ZoneList.ZoneListBean data = mDatas.get(position);
        holder.mBg.setBackgroundDrawable(getBg(data.getColor()));
        holder.mContent.setText(data.getName());

        // The listener is set again on every bind because holders are recycled, so each click must
        // use the bean captured for this row.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OtherUtils.clickAnimation(holder.itemView);
                // With a null dialog, a tap only plays the animation.
                if (mRoomZoneJoinDialog != null) {
                    mRoomZoneJoinDialog.joinZone(data.getZone_id(), data.getName());
                }
            }
        });
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private View mBg;
        private TextView mContent;

        public ViewHolder(View view) {
            super(view);
            mBg = view.findViewById(R.id.item_bg);
            mContent = view.findViewById(R.id.item_content);
        }
    }

    /**
     * Builds a fill with 3 dp corners converted to pixels. The colour string comes without a
     * leading hash, so ff8800 is parsed as #ff8800, and a string Color.parseColor cannot read
     * throws IllegalArgumentException while binding.
     */
    private GradientDrawable getBg(String colorString) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setCornerRadius(OtherUtils.dpToPx(3));
        drawable.setColor(Color.parseColor("#" + colorString));
        return drawable;
    }
}
