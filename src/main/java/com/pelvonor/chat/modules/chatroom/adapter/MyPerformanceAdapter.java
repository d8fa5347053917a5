/*
 * Lists the user's own performance entries. Each row shows the entry text, gift, price, a review
 * marker and a highlighted count, with a delete button. The adapter is built for either a
 * MyPerformanceDialog or a MyPerformanceFragment, and delete taps go to whichever one was given.
 * Rows are added with addAll, emptied with clear and removed by index with deleteItem.
 */
package com.pelvonor.chat.modules.chatroom.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvonor.chat.model.SkillList;
import com.pelvonor.chat.modules.chatroom.widget.dialog.MyPerformanceDialog;
import com.pelvonor.chat.modules.me.fragment.MyPerformanceFragment;
import com.pelvonor.chat.utils.OtherUtils;
import com.quezhao.huakui.R;

import java.util.ArrayList;
import java.util.List;

public class MyPerformanceAdapter extends RecyclerView.Adapter<MyPerformanceAdapter.ViewHolder> {

    private List<SkillList.SkillListBean> mDatas = new ArrayList<>();

    private Context mContext;

    private MyPerformanceDialog mDialog;

    private MyPerformanceFragment mFragment;

    /**
     * Each constructor sets one host and leaves the other null, which decides where delete taps
     * are sent.
     */
    public MyPerformanceAdapter(MyPerformanceDialog dialog, Context context) {
        this.mContext = context;
        this.mDialog = dialog;
    }

    public MyPerformanceAdapter(MyPerformanceFragment fragment, Context context) {
        this.mContext = context;
        this.mFragment = fragment;
    }

    /**
     * New rows go after the current last index. An empty lastList changes nothing and sends no
     * notification.
     */
    public void addAll(List<SkillList.SkillListBean> lastList) {
        int lastIndex = this.mDatas.size();
        if (this.mDatas.addAll(lastList)) {
            notifyItemRangeInserted(lastIndex, lastList.size());
        }
    }

    public void clear() {
        mDatas.clear();
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_setting_my_performance, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        holder.mPerformanceName.setText(mDatas.get(position).getContent());
        holder.mGiftName.setText(mDatas.get(position).getGift_name());
        holder.mGiftImage.setImageURI(OtherUtils.getFileUrl(mDatas.get(position).getGift_filename()));
        holder.mPrice.setText(String.format(mContext.getResources().getString(R.string.setting_performance_price), OtherUtils.format3Num(mDatas.get(position).getGift_price())));

        // The senior marker shows only when checked_at is exactly the string "0"; null or any
        // other value hides it.
        holder.mSenior.setVisibility("0".equals(mDatas.get(position).getChecked_at()) ? View.VISIBLE : View.GONE);
        // The count is placed into the setting_performance_count template, and the span colours
        // offsets 2 through 2 plus its length in mainColor. For count "15" that is characters 2 to
        // 4, which covers the count only if the template puts it after two leading characters.
        SpannableString spannableString = new SpannableString(String.format(mContext.getResources().getString(R.string.setting_performance_count), mDatas.get(position).getCount()));
        spannableString.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.mainColor)), 2, mDatas.get(position).getCount().length() + 2, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        holder.mGiftCount.setText(spannableString);

        // The dialog is checked first, then the fragment. Either one receives the position
        // captured at bind time and the row's skill id.
        holder.mDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mDialog!=null) {
                    mDialog.deletePerformance(position, mDatas.get(position).getSkill_id());
                }else if (mFragment != null){
                    mFragment.deletePerformance(position, mDatas.get(position).getSkill_id());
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
     * Finds the seven row views once per inflated item so binding can reuse them.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        private TextView mPerformanceName;
        private TextView mDelete;
        private TextView mGiftName;
        private SimpleDraweeView mGiftImage;
        private TextView mPrice;
        private TextView mSenior;
        private TextView mGiftCount;

        public ViewHolder(View itemView) {
            super(itemView);
            mPerformanceName = itemView.findViewById(R.id.item_name);
            mDelete = itemView.findViewById(R.id.item_delete);
            mGiftName = itemView.findViewById(R.id.item_gift_name);
            mGiftImage = itemView.findViewById(R.id.item_gift_image);
            mPrice = itemView.findViewById(R.id.item_gift_price);
            mSenior = itemView.findViewById(R.id.item_senior);
            mGiftCount = itemView.findViewById(R.id.gift_count);
        }
    }

}
