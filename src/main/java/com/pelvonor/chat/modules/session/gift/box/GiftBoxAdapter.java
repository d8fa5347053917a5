/*
 * Binds one page of the box-gift grid. It holds the full gift list with a start offset and shows
 * at most GIFT_PER_PAGE items from it. The item whose index matches BoxFragment's selection gets
 * the selected marker, a highlighted price and a looping show animation. BoxFragment creates one
 * adapter per page and calls notifyDataSetChanged when the selection moves, so highlighted rows
 * are rebound.
 */
package com.pelvonor.chat.modules.session.gift.box;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvonor.chat.common.util.ScreenUtil;
import com.pelvonor.chat.model.GiftList;
import com.pelvonor.chat.utils.OtherUtils;
import com.quezhao.huakui.R;

import java.util.ArrayList;
import java.util.List;

public class GiftBoxAdapter extends RecyclerView.Adapter<GiftBoxAdapter.ViewHolder> {

    private Context mContext;
    private List<GiftList.BoxListBean> mDatas = new ArrayList<>();
    private BoxFragment mFragment;
    /**
     * Index in the full list of this page's first item, a multiple of GIFT_PER_PAGE.
     */
    private int mStartIndex;
    /**
     * Loaded on first use and reused for every selected row this adapter binds.
     */
    private Animation mGiftAnimation;

    public GiftBoxAdapter(BoxFragment fragment, Context context, List<GiftList.BoxListBean> datas, int startIndex) {
        mContext = context;
        mFragment = fragment;
        mStartIndex = startIndex;
        mDatas = datas;
    }


    @Override
    public GiftBoxAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new GiftBoxAdapter.ViewHolder((LayoutInflater.from(mContext).inflate(R.layout.room_box_item, parent, false)));
    }

    @Override
    public void onBindViewHolder(GiftBoxAdapter.ViewHolder holder, int position) {
        // Turns the page-relative position into a whole-list index. With start 8, position 3 gives
        // 11.
        int realIndex = position + mStartIndex;
        int maxSize = mDatas.size();
        if (realIndex < maxSize) {
            holder.mImage.setImageURI(OtherUtils.getFileUrl(mDatas.get(realIndex).getFilename()));
            holder.mName.setText(mDatas.get(realIndex).getName());
            // The price string is parsed as an integer and passed through format3Num before
            // filling the localized price template.
            String price = String.format(mContext.getResources().getString(R.string.setting_performance_price), OtherUtils.format3Num(Integer.valueOf(mDatas.get(realIndex).getPrice())));
            holder.mPrice.setText(price);
            // The row is highlighted only when its whole-list index equals the fragment's
            // selection.
            if (mFragment.getDefaultSelected() == realIndex && (mFragment.getDefaultSelected() - mStartIndex) < BoxFragment.GIFT_PER_PAGE) {
                holder.mSelected.setVisibility(View.VISIBLE);
                holder.mPrice.setTextColor(mContext.getResources().getColor(R.color.room_msg_text_nickname_new));
                if (mGiftAnimation == null) {
                    mGiftAnimation = AnimationUtils.loadAnimation(mContext, R.anim.anim_gift_show);
                }
                holder.mImage.startAnimation(mGiftAnimation);
            } else {
                // Holders are recycled, so a row that once showed the selection may still carry
                // the animation. It is cancelled and detached before the row is drawn unselected.
                if (holder.mImage.getAnimation() != null) {
                    holder.mImage.getAnimation().cancel();
                    holder.mImage.clearAnimation();
                    holder.mImage.setAnimation(null);
                }
                holder.mSelected.setVisibility(View.GONE);
                holder.mPrice.setTextColor(mContext.getResources().getColor(R.color.white60));
            }
        }
    }

    @Override
    public int getItemCount() {
        // Remaining items from the start offset, capped at GIFT_PER_PAGE. Example: 17
        // items with start 16 give 1.
        return Math.min((mDatas.size() - mStartIndex), BoxFragment.GIFT_PER_PAGE);

    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private SimpleDraweeView mImage;
        private TextView mName;
        private TextView mPrice;
        private View mSelected;
        /**
         * Cells are a quarter of the display width after 24 dp is taken off for margins.
         */
        private int cellSize = (ScreenUtil.getDisplayWidth() - OtherUtils.dpToPx(24)) / 4;

        public ViewHolder(View itemView) {
            super(itemView);
            mImage = (SimpleDraweeView) itemView.findViewById(R.id.item_imge);
            mName = (TextView) itemView.findViewById(R.id.item_name);
            mPrice = (TextView) itemView.findViewById(R.id.item_price);
            mSelected = itemView.findViewById(R.id.item_selected);
            // Sets width and height to the same size in the constructor, so each cell is square.
            GridLayoutManager.LayoutParams lp = (GridLayoutManager.LayoutParams) itemView.getLayoutParams();
            lp.width = cellSize;
            lp.height = cellSize;

        }
    }
}
