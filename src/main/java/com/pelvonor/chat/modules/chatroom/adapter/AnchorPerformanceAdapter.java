/*
 * Lists performance entries, each tied to a gift, and lets the viewer send the matching gift. The
 * dialog that owns the adapter fills and trims the rows through addAll, clear and deleteItem. Each
 * row's send button calls back into that dialog with the row's gift id and skill id. Rows live
 * only in mDatas, which starts empty and is only changed in place.
 */
package com.pelvonor.chat.modules.chatroom.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvonor.chat.model.SkillList;
import com.pelvonor.chat.modules.chatroom.widget.dialog.AnchorPerformanceDialog;
import com.pelvonor.chat.utils.OtherUtils;
import com.quezhao.huakui.R;

import java.util.ArrayList;
import java.util.List;

public class AnchorPerformanceAdapter extends RecyclerView.Adapter<AnchorPerformanceAdapter.ViewHolder> {

    private List<SkillList.SkillListBean> mDatas = new ArrayList<>();

    private Context mContext;

    private AnchorPerformanceDialog mDialog;

    public AnchorPerformanceAdapter(AnchorPerformanceDialog dialog, Context context) {
        this.mContext = context;
        this.mDialog = dialog;
    }

    /**
     * New rows go after the old last index. When lastList is empty, List.addAll returns false and
     * no change is announced.
     */
    public void addAll(List<SkillList.SkillListBean> lastList) {
        int lastIndex = this.mDatas.size();
        if (this.mDatas.addAll(lastList)) {
            notifyItemRangeChanged(lastIndex, lastList.size());
        }
    }

    public void clear() {
        mDatas.clear();
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_setting_anchor_performance, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        holder.mPerformanceName.setText(mDatas.get(position).getContent());
        holder.mGiftName.setText(mDatas.get(position).getGift_name());
        holder.mGiftImage.setImageURI(OtherUtils.getFileUrl(mDatas.get(position).getGift_filename()));
        // The price shown is the value from format3Num placed into the setting_performance_price
        // template.
        holder.mPrice.setText(String.format(mContext.getResources().getString(R.string.setting_performance_price), OtherUtils.format3Num(mDatas.get(position).getGift_price())));

        holder.mGiftCount.setText(mDatas.get(position).getCount());

        // The listener keeps the position it was bound with and reads mDatas only when tapped.
        // With a null dialog a tap does nothing.
        holder.mSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mDialog != null) {
                    mDialog.sendGift(mDatas.get(position).getGift_id(), mDatas.get(position).getSkill_id());
                }
            }
        });
    }

    /**
     * A position at or past the end removes nothing, yet the whole list is still refreshed.
     */
    public void deleteItem(int position) {
        if (mDatas.size() > position) {
            mDatas.remove(position);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    /**
     * Finds the six row views once per inflated item so binding can reuse them.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        private TextView mPerformanceName;
        private TextView mSend;
        private TextView mGiftName;
        private SimpleDraweeView mGiftImage;
        private TextView mPrice;
        private TextView mGiftCount;

        public ViewHolder(View itemView) {
            super(itemView);
            mPerformanceName = itemView.findViewById(R.id.item_name);
            mSend = itemView.findViewById(R.id.item_send);
            mGiftName = itemView.findViewById(R.id.item_gift_name);
            mGiftImage = itemView.findViewById(R.id.item_gift_image);
            mPrice = itemView.findViewById(R.id.item_gift_price);
            mGiftCount = itemView.findViewById(R.id.gift_count);
        }
    }

}
