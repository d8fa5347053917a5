/*
 * Binds one page of the gift grid. Each adapter shares the full gift list but shows only the slice
 * that starts at mStartIndex, with at most GiftFragment.GIFT_PER_PAGE cells. For each cell it
 * loads the gift image, name and formatted price. It asks the owning fragment for the selected
 * absolute index, and highlights and animates that cell. It also fills up to four tip images.
 * GiftFragment creates one adapter per page and calls notifyDataSetChanged on the affected pages
 * after a tap, so the highlight follows the selection.
 */
package com.pelvonor.chat.modules.session.gift;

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

public class GiftAdapter extends RecyclerView.Adapter<GiftAdapter.ViewHolder> {

    private GiftFragment mFragment;
    private Context mContext;
    /**
     * Loaded on the first bind of a selected cell, then reused for every later selected bind on
     * this page.
     */
    private Animation mGiftAnimation;

    private List<GiftList.GiftItem> mDatas = new ArrayList<>();

    /**
     * Absolute index in mDatas of this page's first cell. Page i gets i * GIFT_PER_PAGE, so page 2
     * starts at 16.
     */
    private int mStartIndex;

    public GiftAdapter(GiftFragment fragment, Context mContext, List<GiftList.GiftItem> datas, int startIndex) {
        this.mContext = mContext;
        this.mFragment = fragment;
        this.mStartIndex = startIndex;
        // The list reference is kept as given, so this is the same list the fragment indexes with
        // mDefaultSelected.
        this.mDatas = datas;
    }

    @Override
    public GiftAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.room_gift_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        int length = mDatas.size();
        // Adapter positions are page-relative, and adding mStartIndex gives the index into the
        // shared list. For example, position 3 on the page starting at 8 reads item 11.
        int realPos = mStartIndex + position;
        if (realPos < length) {
            holder.mImage.setImageURI(OtherUtils.getFileUrl(mDatas.get(realPos).getFilename()));
            holder.mName.setText(mDatas.get(realPos).getName());

            // The price is parsed with Integer.valueOf and passed through format3Num, and the
            // result is inserted into the setting_performance_price format string.
            String price = String.format(mContext.getResources().getString(R.string.setting_performance_price), OtherUtils.format3Num(Integer.valueOf(mDatas.get(realPos).getPrice())));
            holder.mPrice.setText(price);

            // Only the cell whose absolute index equals the fragment's selection is highlighted.
            // The second check keeps the match inside this page's eight-cell window.
            if (mFragment.getDefaultSelected() == realPos && mFragment.getDefaultSelected() - mStartIndex < GiftFragment.GIFT_PER_PAGE) {
                holder.mSelected.setVisibility(View.VISIBLE);
                holder.mPrice.setTextColor(mContext.getResources().getColor(R.color.room_msg_text_nickname_new));
                if (mGiftAnimation == null) {
                    mGiftAnimation = AnimationUtils.loadAnimation(mContext, R.anim.anim_gift_show);
                }
                holder.mImage.startAnimation(mGiftAnimation);
            } else {
                // A recycled holder may still carry the animation of a previously selected cell.
                // That animation is cancelled and cleared before the cell is drawn unselected.
                if (holder.mImage.getAnimation() != null) {
                    holder.mImage.getAnimation().cancel();
                    holder.mImage.clearAnimation();
                    holder.mImage.setAnimation(null);
                }
                holder.mSelected.setVisibility(View.GONE);
                holder.mPrice.setTextColor(mContext.getResources().getColor(R.color.white60));
            }
        }
        // Tip images are refreshed on every bind, so a recycled holder does not keep the previous
        // gift's tips.
        setTips(mDatas.get(realPos).getTips(), holder);
    }

    // 不足8个gift时按实际数量返回,否则会多出空格
    @Override
    public int getItemCount() {
        // For example, with 19 gifts the page starting at 16 has 3 cells. The page starting at 8
        // would have 11, which is capped to 8.
        int itemCount = mDatas.size() - mStartIndex;
        return itemCount > GiftFragment.GIFT_PER_PAGE ? GiftFragment.GIFT_PER_PAGE : itemCount;
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private SimpleDraweeView mImage;
        private TextView mName;
        private TextView mPrice;
        private View mSelected;
        private SimpleDraweeView mTipsView1;
        private SimpleDraweeView mTipsView2;
        private SimpleDraweeView mTipsView3;
        private SimpleDraweeView mTipsView4;
        /**
         * Side length of a square cell: the screen width minus 24dp of padding, split across the
         * four grid columns that GiftFragment sets on each page.
         */
        private int cellSize = (ScreenUtil.getDisplayWidth() - OtherUtils.dpToPx(24)) / 4;

        public ViewHolder(View itemView) {
            super(itemView);
            mImage = (SimpleDraweeView) itemView.findViewById(R.id.item_imge);
            mName = (TextView) itemView.findViewById(R.id.item_name);
            mPrice = (TextView) itemView.findViewById(R.id.item_price);
            mSelected = itemView.findViewById(R.id.item_selected);

            mTipsView1 = (SimpleDraweeView) itemView.findViewById(R.id.item_gift_tips_image_1);
            mTipsView2 = (SimpleDraweeView) itemView.findViewById(R.id.item_gift_tips_image_2);
            mTipsView3 = (SimpleDraweeView) itemView.findViewById(R.id.item_gift_tips_image_3);
            mTipsView4 = (SimpleDraweeView) itemView.findViewById(R.id.item_gift_tips_image_4);

            // The cast relies on the item being inflated against the RecyclerView parent, whose
            // layout manager is a GridLayoutManager. Width and height are both forced to cellSize.
            GridLayoutManager.LayoutParams layoutParams = (GridLayoutManager.LayoutParams) itemView.getLayoutParams();
            layoutParams.height = layoutParams.width = cellSize;
        }
    }

    /**
     * Shows one tip image for each entry, up to four, and hides the unused slots. Entries past the
     * fourth are ignored. A null or empty list hides all four slots.
     */
    private void setTips(List<String> tips, ViewHolder holder) {
        if (holder == null) {
            return;
        }
        if (tips == null || tips.isEmpty()) {
            holder.mTipsView1.setVisibility(View.GONE);
            holder.mTipsView2.setVisibility(View.GONE);
            holder.mTipsView3.setVisibility(View.GONE);
            holder.mTipsView4.setVisibility(View.GONE);
        } else {
            holder.mTipsView1.setVisibility(View.VISIBLE);
            holder.mTipsView1.setImageURI(OtherUtils.getFileUrl(tips.get(0)));

            if (tips.size() > 1) {
                holder.mTipsView2.setVisibility(View.VISIBLE);
                holder.mTipsView2.setImageURI(OtherUtils.getFileUrl(tips.get(1)));
            } else {
                holder.mTipsView2.setVisibility(View.GONE);
            }
            if (tips.size() > 2) {
                holder.mTipsView3.setVisibility(View.VISIBLE);
                holder.mTipsView3.setImageURI(OtherUtils.getFileUrl(tips.get(2)));
            } else {
                holder.mTipsView3.setVisibility(View.GONE);
            }

            if (tips.size() > 3) {
                holder.mTipsView4.setVisibility(View.VISIBLE);
                holder.mTipsView4.setImageURI(OtherUtils.getFileUrl(tips.get(3)));
            } else {
                holder.mTipsView4.setVisibility(View.GONE);
            }
        }

    }
}
