/*
 * Binds one pager page of the bag grid. Each adapter shares the fragment's full item list and
 * shows up to eight entries, starting at its own offset. Positions are shifted to global indexes,
 * so the fragment's selection index alone decides which cell is highlighted and animated.
 */
package com.pelvonor.chat.modules.session.gift.bag;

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
import com.pelvonor.chat.model.BagItemList;
import com.pelvonor.chat.utils.OtherUtils;
import com.quezhao.huakui.R;

import java.util.ArrayList;
import java.util.List;

public class BagGiftAdapter extends RecyclerView.Adapter<BagGiftAdapter.ViewHolder> {
    private Context mContext;
    private BagFragment mFragment;
    private List<BagItemList.BagItem> mDatas = new ArrayList<>();
    /**
     * Global index of this page's first item, for example 16 for the third page.
     */
    private int mStartIndex;
    /**
     * One Animation object, loaded on first use and shared by every holder of this adapter.
     */
    private Animation mGiftAnimation;

    public BagGiftAdapter(BagFragment fragment, Context mContext, List<BagItemList.BagItem> datas, int startIndex) {
        this.mContext = mContext;
        this.mFragment = fragment;
        this.mStartIndex = startIndex;
        mDatas = datas;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.room_bag_gift_item, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final int size = mDatas.size();
        // Turns the local slot into a global index: slot 3 on the page starting at 8 reads item
        // 11.
        position = mStartIndex + position;
        if (position < size) {
            holder.mImage.setImageURI(OtherUtils.getFileUrl(mDatas.get(position).getItem().getFilename()));
            holder.mName.setText(mDatas.get(position).getItem().getName());
            holder.mNumber.setText("x" + mDatas.get(position).getNumber());
            // The price string is parsed as an int, formatted by format3Num and put into the price
            // resource's format string.
            String priceTag =  String.format(mContext.getResources().getString(R.string.setting_performance_price), OtherUtils.format3Num(Integer.valueOf(mDatas.get(position).getPrice())));
            holder.mPrice.setText(priceTag);
            // A cell is highlighted only when its global index equals the fragment's selection,
            // and that selection falls within eight of this page's start.
            if (mFragment.getDefaultSelected() == position && mFragment.getDefaultSelected() - mStartIndex < BagFragment.GIFT_PER_PAGE) {
                holder.mSelected.setVisibility(View.VISIBLE);
                holder.mNumber.setTextColor(mContext.getResources().getColor(R.color.white));
                holder.mPrice.setTextColor(mContext.getResources().getColor(R.color.room_msg_text_nickname_new));
                if (mGiftAnimation == null) {
                    // 礼物闪动的动画
                    mGiftAnimation = AnimationUtils.loadAnimation(mContext, R.anim.anim_gift_show);
                }
                holder.mImage.startAnimation(mGiftAnimation);
            } else {
                // A recycled holder may still carry the animation from an earlier selected cell,
                // so it is cancelled and cleared.
                if (holder.mImage.getAnimation() != null) {
                    holder.mImage.getAnimation().cancel();
                    holder.mImage.clearAnimation();
                    holder.mImage.setAnimation(null);
                }
                holder.mSelected.setVisibility(View.GONE);
                holder.mPrice.setTextColor(mContext.getResources().getColor(R.color.white60));
                holder.mNumber.setTextColor(mContext.getResources().getColor(R.color.white60));
            }
        }
    }

    @Override
    public int getItemCount() {
        // Items left from the offset, capped at eight: 17 items from offset 16 give 1, and from
        // offset 8 give 8.
        return Math.min(mDatas.size() - mStartIndex, BagFragment.GIFT_PER_PAGE);
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private SimpleDraweeView mImage;
        private TextView mPrice;
        private TextView mName;
        private TextView mNumber;
        private View mSelected;
        /**
         * Screen width less 24 dp, split into four columns: if the 24 dp came to 72 px on a 1080
         * px screen, each cell would be 252 px.
         */
        private int cellSize = (ScreenUtil.getDisplayWidth() - OtherUtils.dpToPx(24)) / 4;
        public ViewHolder(View itemView) {
            super(itemView);
            mImage = itemView.findViewById(R.id.item_imge);
            mPrice = itemView.findViewById(R.id.item_price);
            mName = itemView.findViewById(R.id.item_name);
            mNumber = itemView.findViewById(R.id.item_number);
            mSelected = itemView.findViewById(R.id.item_selected);
            // onCreateViewHolder inflates with the parent, so the item already carries layout
            // params from the grid's layout manager, and these are resized to a square cell.
            GridLayoutManager.LayoutParams params = (GridLayoutManager.LayoutParams) itemView.getLayoutParams();
            params.width = cellSize;
            params.height = cellSize;
        }
    }
}
