/*
 * Shows one page of a gift list as a grid of square cells. The constructor copies the given gifts,
 * and each page starts at the absolute index mStartIndex. getItemCount caps the page at 8 cells
 * when the adapter belongs to a SettingPerformanceDialog, or at getmGiftPage() when it belongs to
 * a SettingPerformanceFragment. Each constructor sets only one of the two owners, and binding asks
 * that owner for getDefaultSelected() to decide which cell shows the selection mark and a
 * mainColor price.
 */
package com.pelvonor.chat.modules.chatroom.adapter;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvonor.chat.common.util.ScreenUtil;
import com.pelvonor.chat.model.GiftList;
import com.pelvonor.chat.modules.chatroom.widget.dialog.SettingPerformanceDialog;
import com.pelvonor.chat.modules.me.fragment.SettingPerformanceFragment;
import com.pelvonor.chat.utils.OtherUtils;
import com.quezhao.huakui.R;

import java.util.ArrayList;
import java.util.List;

public class SettingPerformanceAdapter extends RecyclerView.Adapter<SettingPerformanceAdapter.ViewHolder> {

    private Context mContext;

    private SettingPerformanceDialog mPerformance;
    private SettingPerformanceFragment mFragment;

    /**
     * Holds its own list of the gift references, so later changes to the list passed to a
     * constructor do not reach this adapter.
     */
    private List<GiftList.GiftItem> mDatas = new ArrayList<GiftList.GiftItem>();

    /**
     * Index in mDatas that adapter position 0 maps to; position p binds mDatas[mStartIndex + p].
     */
    private int mStartIndex;

    public SettingPerformanceAdapter(SettingPerformanceDialog mPerformance, Context mContext, List<GiftList.GiftItem> list, int index) {
        this.mContext = mContext;
        this.mPerformance = mPerformance;
        this.mStartIndex = index;
        this.mDatas.addAll(list);
    }

    public SettingPerformanceAdapter(SettingPerformanceFragment mFragment, Context mContext, List<GiftList.GiftItem> list, int index) {
        this.mContext = mContext;
        this.mFragment = mFragment;
        this.mStartIndex = index;
        this.mDatas.addAll(list);
    }

    public void clear() {
        mDatas.clear();
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_setting_performance, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        int size = mDatas.size();
        // Example: with mStartIndex 8, position 3 binds gift 11. If that index is past the end of
        // mDatas, the holder is left as it was.
        int index = mStartIndex + position;
        if (index < size) {
            holder.mImage.setImageURI(OtherUtils.getFileUrl(mDatas.get(index).getFilename()));
            holder.mName.setText(mDatas.get(index).getName());
            holder.mPrice.setText(String.format(mContext.getResources().getString(R.string.setting_performance_price), String.valueOf(mDatas.get(index).getPrice())));

            if (mPerformance != null) {
                // The mark appears only when the owner's selected index is this cell's index and
                // lies within the 8-cell page starting at mStartIndex. Every other cell hides the
                // mark and gets a black30 price, which also resets recycled holders.
                if (mPerformance.getDefaultSelected() == index && mPerformance.getDefaultSelected() - mStartIndex < 8) {
                    holder.mSelected.setVisibility(View.VISIBLE);
                    holder.mPrice.setTextColor(mContext.getResources().getColor(R.color.mainColor));
                } else {
                    holder.mSelected.setVisibility(View.GONE);
                    holder.mPrice.setTextColor(mContext.getResources().getColor(R.color.black30));
                }
            } else if (mFragment != null) {
                if (mFragment.getDefaultSelected() == index && mFragment.getDefaultSelected() - mStartIndex < mFragment.getmGiftPage()) {
                    holder.mSelected.setVisibility(View.VISIBLE);
                    holder.mPrice.setTextColor(mContext.getResources().getColor(R.color.mainColor));
                } else {
                    holder.mSelected.setVisibility(View.GONE);
                    holder.mPrice.setTextColor(mContext.getResources().getColor(R.color.black30));
                }
            }

        }
    }


    @Override
    public int getItemCount() {
        // Counts the cells remaining from mStartIndex, capped by the page size. With 20 gifts and
        // mStartIndex 8, a dialog owner gets min(12, 8) = 8 cells; with neither owner set, no cap
        // applies.
        int mItemCount = mDatas.size() - mStartIndex;
        if (mPerformance != null) {
            mItemCount = Math.min(mItemCount, 8);
        } else if (mFragment != null) {
            mItemCount = Math.min(mItemCount, mFragment.getmGiftPage());
        }
        return mItemCount;
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        private SimpleDraweeView mImage;
        private TextView mName, mPrice;
        private View mSelected;

        /**
         * Each cell edge is a quarter of the display width after 24dp is taken off. For example, a
         * 1080 px display where 24dp is 72 px gives 252 px cells.
         */
        private int avatarSize = (ScreenUtil.getDisplayWidth() - OtherUtils.dpToPx(24)) / 4;

        public ViewHolder(final View itemView) {
            super(itemView);
            mImage = (SimpleDraweeView) itemView.findViewById(R.id.item_imge);
            mName = (TextView) itemView.findViewById(R.id.item_name);
            mPrice = (TextView) itemView.findViewById(R.id.item_price);
            mSelected = itemView.findViewById(R.id.item_selected);

            // The cast holds only while items are inflated against a RecyclerView whose layout
            // manager is a GridLayoutManager, since that parent supplies the LayoutParams type.
            GridLayoutManager.LayoutParams layoutParams = (GridLayoutManager.LayoutParams) itemView.getLayoutParams();
            layoutParams.height = avatarSize;
            layoutParams.width = avatarSize;

        }

    }

}
