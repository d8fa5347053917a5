/*
 * Each instance renders one page of the egg gift grid: it shows at most GIFT_PER_PAGE entries of a
 * list shared by all pages, starting at its own offset. Selection is not stored here. On each bind
 * it asks the owning EggFragment for the selected global index, and that item gets the selected
 * marker, a highlighted price colour and the show animation. The fragment makes any change visible
 * by calling notifyDataSetChanged on the affected page adapters.
 */
package com.pelvonor.chat.modules.session.gift.egg;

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

public class EggAdapter extends RecyclerView.Adapter<EggAdapter.ViewHolder> {

    /**
     * The same list reference is passed to every page adapter, so items are addressed by global
     * index, not by page position.
     */
    private List<GiftList.EggBean> mDatas = new ArrayList<>();
    private Context mContext;
    /**
     * Global index of this page's first item, for example 16 for the third page when GIFT_PER_PAGE
     * is 8.
     */
    private int mStartIndex;
    private EggFragment mFragment;

    /**
     * Loaded on first use and shared by every holder in this adapter, so a single Animation
     * instance drives the selected item.
     */
    private Animation mGiftAnimation;

    public EggAdapter(EggFragment fragment, Context ctx, List<GiftList.EggBean> list, int startIndex) {
        mContext = ctx;
        mFragment = fragment;
        mStartIndex = startIndex;
        mDatas = list;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.room_airdrop_item, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, int i) {
        int size = mDatas.size();
        // Converts the page position to a global index, for example position 2 on the page
        // starting at 8 reads item 10.
        int index = mStartIndex + i;
        if (index < size) {
            viewHolder.mImage.setImageURI(OtherUtils.getFileUrl(mDatas.get(index).getFilename()));
            viewHolder.mName.setText(mDatas.get(index).getName());

            String priceText = String.format(mContext.getResources().getString(R.string.setting_performance_price), OtherUtils.format3Num(Integer.valueOf(mDatas.get(index).getPrice())));
            viewHolder.mPrice.setText(priceText);

            // The selected index is global, so it matches at most one holder across all pages;
            // with selected 10 only position 2 of the page starting at 8 is highlighted.
            if (mFragment.getDefaultSelected() == index && (mFragment.getDefaultSelected() - mStartIndex) < EggFragment.GIFT_PER_PAGE) {
                viewHolder.mSelected.setVisibility(View.VISIBLE);
                viewHolder.mPrice.setTextColor(mContext.getResources().getColor(R.color.room_msg_text_nickname_new));

                if (mGiftAnimation == null) {
                    mGiftAnimation = AnimationUtils.loadAnimation(mContext, R.anim.anim_gift_show);
                }

                viewHolder.mImage.startAnimation(mGiftAnimation);
            } else {
                // Holders are recycled, so a holder that last showed the selected item may still
                // carry the running animation; it is cancelled and detached here so only the
                // selected cell animates.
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
        // Caps the count at one page and shrinks the last page; with 19 items the page starting at
        // 16 shows min(3, 8) = 3 cells.
        return Math.min(mDatas.size() - mStartIndex, EggFragment.GIFT_PER_PAGE);
    }

    class ViewHolder extends RecyclerView.ViewHolder{
        private SimpleDraweeView mImage;
        private TextView mName;
        private TextView mPrice;
        private View mSelected;
        /**
         * Square cell width is the screen width minus 24dp, split into four columns to match the
         * four-column GridLayoutManager the fragment installs.
         */
        private int cellSize = (ScreenUtil.getDisplayWidth() - OtherUtils.dpToPx(24))/4;

        public ViewHolder(View itemView) {
            super(itemView);
            mImage = itemView.findViewById(R.id.item_imge);
            mName = itemView.findViewById(R.id.item_name);
            mPrice = itemView.findViewById(R.id.item_price);
            mSelected = itemView.findViewById(R.id.item_selected);
            // The cast depends on the item having been inflated against a RecyclerView with a
            // GridLayoutManager; the params are changed in place before the first layout pass.
            GridLayoutManager.LayoutParams lp = (GridLayoutManager.LayoutParams) itemView.getLayoutParams();
            lp.height = cellSize;
            lp.width = cellSize;
        }
    }
}
