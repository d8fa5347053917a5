/*
 * Shows one page of airdrop gifts in a grid by viewing a window of the shared gift list that
 * starts at mStartIndex and holds at most AirdropFragment.GIFT_PER_PAGE items. Binding maps each
 * adapter position to an absolute list index by adding the offset, fills image, name and formatted
 * price, and asks the fragment which absolute index is selected so that cell alone is highlighted
 * and animated. Cells are made square at a quarter of the display width less 24dp.
 */
package com.pelvonor.chat.modules.session.gift.Airdrop;

import android.content.Context;
import android.support.annotation.NonNull;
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

public class AirdropAdapter extends RecyclerView.Adapter<AirdropAdapter.ViewHolder> {
    private Context mContext;
    /**
     * The initial empty list is replaced in the constructor by the caller's list reference, so the
     * adapter reads whatever that list holds at bind time.
     */
    private List<GiftList.AirdropBean> mDatas = new ArrayList<>();
    /**
     * Loaded lazily on the first selected bind, then reused for every later selected cell.
     */
    private Animation mGiftAnimation;
    private AirdropFragment mFragment;
    /**
     * Absolute index in mDatas of this page's first item; adapter position p shows
     * mDatas[mStartIndex + p].
     */
    private int mStartIndex;

    public AirdropAdapter(AirdropFragment frag, Context context, List<GiftList.AirdropBean> gift_info, int startIndex) {
        this.mContext = context;
        this.mFragment = frag;
        mStartIndex = startIndex;
        mDatas = gift_info;
    }

    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int i) {
        View itemView = LayoutInflater.from(mContext).inflate(R.layout.room_airdrop_item, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, int position) {
        int size = mDatas.size();
        // For example, with mStartIndex 8 and position 2, the cell shows list entry 10.
        int pos = mStartIndex + position;
        if (pos < size) {
            viewHolder.mImage.setImageURI(OtherUtils.getFileUrl(mDatas.get(pos).getFilename()));
            viewHolder.mName.setText(mDatas.get(pos).getName());
            // The price string is parsed with Integer.valueOf, so a non-numeric price throws
            // NumberFormatException before any price text is set.
            String price = String.format(mContext.getResources().getString(R.string.setting_performance_price), OtherUtils.format3Num(Integer.valueOf(mDatas.get(pos).getPrice())));
            viewHolder.mPrice.setText(price);

            // The fragment's selection is an absolute index; the second test keeps its offset from
            // this page's start below the page size, so only a cell on this page lights up.
            if (mFragment.getDefaultSelected() == pos && mFragment.getDefaultSelected() - mStartIndex < AirdropFragment.GIFT_PER_PAGE) {
                viewHolder.mSelected.setVisibility(View.VISIBLE);
                viewHolder.mPrice.setTextColor(mContext.getResources().getColor(R.color.room_msg_text_nickname_new));
                if (mGiftAnimation == null)
                    mGiftAnimation = AnimationUtils.loadAnimation(mContext, R.anim.anim_gift_show);
                viewHolder.mImage.startAnimation(mGiftAnimation);
            } else {
                // Holders are recycled, so a cell that was the selected one may still carry the
                // running animation; it is cancelled and detached so an unselected cell stops
                // moving.
                if (viewHolder.mImage.getAnimation() != null) {
                    viewHolder.mImage.getAnimation().cancel();
                    viewHolder.mImage.clearAnimation();
                    viewHolder.mImage.setAnimation(null);
                }
                viewHolder.mSelected.setVisibility(View.GONE);
                viewHolder.mPrice.setTextColor(mContext.getResources().getColor(R.color.white60));
            }
        }
    }

    @Override
    public int getItemCount() {
        // The page holds whatever remains after mStartIndex, capped at the page size; with 20
        // items and mStartIndex 16, the page shows 4 if the page size is larger than 4.
        return Math.min((mDatas.size() - mStartIndex), AirdropFragment.GIFT_PER_PAGE);
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        /**
         * Integer division over the display width minus 24dp gives the side length of a square
         * cell, so four cells fill a row.
         */
        private int cellSize = (ScreenUtil.getDisplayWidth() - OtherUtils.dpToPx(24)) / 4;
        private SimpleDraweeView mImage;
        private TextView mName;
        private TextView mPrice;
        private View mSelected;

        public ViewHolder(View itemView) {
            super(itemView);
            mImage = itemView.findViewById(R.id.item_imge);
            mName = itemView.findViewById(R.id.item_name);
            mPrice = itemView.findViewById(R.id.item_price);
            mSelected = itemView.findViewById(R.id.item_selected);
            // These params come from inflating with the parent in onCreateViewHolder, and the cast
            // requires the RecyclerView to use a GridLayoutManager.
            GridLayoutManager.LayoutParams layoutParams = (GridLayoutManager.LayoutParams) itemView.getLayoutParams();
            layoutParams.width = layoutParams.height = cellSize;
        }
    }
}
