/*
 * Shows PetDetail.OptionBean choices as a single-select list with one highlighted position.
 * mCheckedPosition starts at 0, so the first option is highlighted after addAll, and a row tap
 * moves the highlight and redraws every row. getCheckedPosition returns the option at that index,
 * or null when the list is too short to contain it. addAll replaces the whole list rather than
 * appending.
 */
package com.pelvonor.chat.modules.me.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelvonor.chat.model.PetDetail;
import com.quezhao.huakui.R;

import java.util.ArrayList;
import java.util.List;

public class ShopPetsDetailAdapter extends RecyclerView.Adapter<ShopPetsDetailAdapter.ViewHolder>{
    private List<PetDetail.OptionBean> mDatas = new ArrayList<>();
    private Context context;
    /**
     * Index of the highlighted option; it defaults to 0 and is not reset when addAll replaces the
     * data.
     */
    private int mCheckedPosition;

    public ShopPetsDetailAdapter(Context context) {
        this.context = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_shop_detail, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        final PetDetail.OptionBean optionBean = mDatas.get(position);
        holder.mTime.setText(optionBean.getName());
        holder.mCoin.setText(optionBean.getPrice_text());

        // Both branches set the background and all three text colours, because a recycled holder
        // keeps the previous row's styling.
        if (position == mCheckedPosition) {
            holder.mBg.setBackgroundResource(R.drawable.shape_4_gradient_red);
            holder.mTime.setTextColor(context.getResources().getColor(R.color.white));
            holder.mPrice.setTextColor(context.getResources().getColor(R.color.white));
            holder.mCoin.setTextColor(context.getResources().getColor(R.color.white));
        } else {
            holder.mBg.setBackgroundResource(R.drawable.shape_radius_4_solid_wbg);
            holder.mTime.setTextColor(context.getResources().getColor(R.color.mainColor));
            holder.mPrice.setTextColor(context.getResources().getColor(R.color.black80));
            holder.mCoin.setTextColor(context.getResources().getColor(R.color.black80));
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the position captured at bind time; notifyDataSetChanged rebinds every row,
                // which clears the old highlight.
                mCheckedPosition = position;
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private View mBg;
        private TextView mTime;
        private TextView mPrice;
        private TextView mCoin;
        public ViewHolder(View itemView) {
            super(itemView);
            mBg = itemView.findViewById(R.id.item_bg);
            mTime = itemView.findViewById(R.id.item_time);
            mPrice = itemView.findViewById(R.id.item_price);
            mCoin = itemView.findViewById(R.id.item_coin);
        }
    }

    /**
     * Clears first, so each call replaces the options rather than appending to them.
     */
    public void addAll(List<PetDetail.OptionBean> option) {
        mDatas.clear();
        mDatas.addAll(option);
        notifyDataSetChanged();
    }

    public PetDetail.OptionBean getCheckedPosition() {
        // With 3 options and index 2 this returns the third option; with no options it returns
        // null.
        if (getItemCount() > mCheckedPosition) {
            return mDatas.get(mCheckedPosition);
        }
        return null;
    }
}
