/*
 * Lists room zones as coloured two-line tiles for a zone-picker dialog and reports taps back to
 * it. The adapter is built for one of two dialog types and keeps the selected zone as a row index.
 * The selected tile is filled with the zone colour and has white text; the others are outlined and
 * lettered in that colour. addAll replaces the whole list.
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

import com.pelvonor.chat.common.util.ScreenUtil;
import com.pelvonor.chat.model.ZoneListBean;
import com.pelvonor.chat.modules.chatroom.widget.dialog.RoomZoneChoiceDialog;
import com.pelvonor.chat.modules.chatroom.widget.dialog.VoiceRoomZoneChoiceDialog;
import com.pelvonor.chat.utils.OtherUtils;
import com.quezhao.huakui.R;

import java.util.ArrayList;
import java.util.List;

public class RoomZonChoiceNewAdapter extends RecyclerView.Adapter<RoomZonChoiceNewAdapter.ViewHolder> {

    private Context context;
    private List<ZoneListBean> mDatas = new ArrayList<>();

    private RoomZoneChoiceDialog mRoomZoneJoinDialog;

    private VoiceRoomZoneChoiceDialog mVoiceRoomZoneChoiceDialog;

    /**
     * An index into mDatas, not a zone id; onBindViewHolder compares it with the bound position.
     */
    private int mSelectedZone;

    /**
     * Only the dialog passed in is set and the other dialog field stays null, so each click
     * reaches one dialog.
     */
    public RoomZonChoiceNewAdapter(Context context, RoomZoneChoiceDialog mRoomZoneJoinDialog, int mZone) {
        this.context = context;
        this.mSelectedZone = mZone;
        this.mRoomZoneJoinDialog = mRoomZoneJoinDialog;
    }

    public RoomZonChoiceNewAdapter(Context context, VoiceRoomZoneChoiceDialog mVoiceRoomZoneChoiceDialog, int mZone) {
        this.context = context;
        this.mSelectedZone = mZone;
        this.mVoiceRoomZoneChoiceDialog = mVoiceRoomZoneChoiceDialog;
    }

    /**
     * Does not notify, so the highlight changes only when rows are next bound.
     */
    public void setSelectedZone(int mSelectedZone) {
        this.mSelectedZone = mSelectedZone;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_choice_zone_new, parent, false));
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    /**
     * Replaces the list rather than appending to it, then redraws every row.
     */
    public void addAll(List<ZoneListBean> mDatas) {
        this.mDatas.clear();
        this.mDatas.addAll(mDatas);
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        ZoneListBean zoneListBean = mDatas.get(position);

        if (mSelectedZone == position) {

            // Zone colours are stored as hex without a leading '#', which is added before parsing.
            holder.mBg.setBackgroundDrawable(getSelectedBg(zoneListBean.getColor()));
            holder.mContent.setTextColor(Color.parseColor("#FFFFFF"));
        } else {
            holder.mBg.setBackgroundDrawable(getBg(zoneListBean.getColor()));
            holder.mContent.setTextColor(Color.parseColor("#" + zoneListBean.getColor()));

        }
        // Splits the name after its second character, so "ABCD" shows as "AB" above "CD".
        holder.mContent.setText(zoneListBean.getName().substring(0, 2) + "\n" + zoneListBean.getName().substring(2));

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Records the tap as the new selection before passing the position to the attached
                // dialog.
                mSelectedZone = position;
                if (mRoomZoneJoinDialog != null) {
                    mRoomZoneJoinDialog.onChoice(position);
                }
                if (mVoiceRoomZoneChoiceDialog != null) {
                    mVoiceRoomZoneChoiceDialog.onChoice(position);
                }
            }
        });
    }

    /**
     * Unselected style: transparent fill, a 0.5dp stroke in the zone colour and 4dp corners.
     */
    private GradientDrawable getBg(String color) {
        GradientDrawable gd = new GradientDrawable();
        gd.setStroke(ScreenUtil.dip2px(0.5f), Color.parseColor("#" + color));
        gd.setCornerRadius(OtherUtils.dpToPx(4));
        return gd;
    }

    /**
     * Selected style: the same 4dp corners, solid fill in the zone colour and no stroke.
     */
    private GradientDrawable getSelectedBg(String color) {
        GradientDrawable gd = new GradientDrawable();
        gd.setCornerRadius(OtherUtils.dpToPx(4));
        gd.setColor(Color.parseColor("#" + color));
        return gd;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private View mBg;
        private TextView mContent;

        public ViewHolder(View itemView) {
            super(itemView);
            mBg = itemView.findViewById(R.id.item_bg);
            mContent = (TextView) itemView.findViewById(R.id.item_content);
        }
    }
}
