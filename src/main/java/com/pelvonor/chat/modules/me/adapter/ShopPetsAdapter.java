/*
 * Shows pet shop items from PetList.PetListBean, each with a picture, name and price text, plus
 * either a buy button or a no-sale notice. addAll appends every given item and announces the
 * appended range, while clear empties the list and redraws. Both the buy button's label and its
 * action come from the first entry of the item's actions list. Tapping the button opens a
 * ShopPetsDetailDialog with that action's params and action name. Each holder forces its picture
 * into a square sized from the screen width.
 */
package com.pelvonor.chat.modules.me.adapter;

import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvonor.chat.common.util.ScreenUtil;
import com.pelvonor.chat.customview.RoundAngleRelativeLayout;
import com.pelvonor.chat.model.PetList;
import com.pelvonor.chat.modules.me.widget.ShopPetsDetailDialog;
import com.pelvonor.chat.utils.OtherUtils;
import com.quezhao.huakui.R;

import java.util.ArrayList;
import java.util.List;

public class ShopPetsAdapter extends RecyclerView.Adapter<ShopPetsAdapter.ViewHolder> {
    private List<PetList.PetListBean> mDatas = new ArrayList<>();
    private Context context;

    public ShopPetsAdapter(Context context) {
        this.context = context;
    }

    public void clear() {
        mDatas.clear();
        notifyDataSetChanged();
    }

    /**
     * Appends every item, duplicates included: 5 rows plus 3 announces rows 5 to 7 as inserted. An
     * empty input changes nothing and sends no notification.
     */
    public void addAll(List<PetList.PetListBean> data) {
        int size = mDatas.size();
        mDatas.addAll(data);
        if (size != mDatas.size()) {
            notifyItemRangeInserted(size, Math.abs(mDatas.size() - size));
        }
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_shop_view, parent, false));
    }

    @Override
    public void onBindViewHolder(ShopPetsAdapter.ViewHolder holder, int position) {
        final PetList.PetListBean petListBean = mDatas.get(position);
        holder.mAvatar.setImageURI(OtherUtils.getFileUrl(petListBean.getPic()));
        holder.mTitle.setText(petListBean.getName());
        holder.mTime.setText(petListBean.getPrice_text());
        // An empty no-sale text means the item is on sale and shows the button; any other text
        // hides the button and shows that text instead.
        if (TextUtils.isEmpty(petListBean.getNo_sale_text())) {
            holder.mBuyBtn.setVisibility(View.VISIBLE);
            holder.mNoSaleLayout.setVisibility(View.GONE);
            // When the item has no actions, the button's label is left untouched.
            if (petListBean.getActions() != null && petListBean.getActions().size() > 0) {
                holder.mBuyBtn.setText(petListBean.getActions().get(0).getButton_text());
            }
        } else {
            holder.mBuyBtn.setVisibility(View.GONE);
            holder.mNoSaleLayout.setVisibility(View.VISIBLE);
            holder.mNoSale.setText(petListBean.getNo_sale_text());
        }
        holder.mBuyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the same guard as the label, so a tap on an item without actions does
                // nothing.
                if (petListBean.getActions() != null && petListBean.getActions().size() > 0) {
                    new ShopPetsDetailDialog(context, petListBean.getActions().get(0).getParams(), petListBean.getActions().get(0).getAction(), null).show();
                }
            }
        });
    }


    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        /**
         * Half of the screen width less 38dp, computed once per holder; for example, a 1080px
         * screen where dip2px(38) gives 114 yields (1080 - 114) / 2 = 483px.
         */
        private int avatarSize = (ScreenUtil.getDisplayWidth() - ScreenUtil.dip2px(38)) / 2;
        private TextView mNoSale;
        private RoundAngleRelativeLayout mNoSaleLayout;
        private SimpleDraweeView mAvatar;
        private TextView mTitle;
        private TextView mTime;
        private TextView mBuyBtn;

        public ViewHolder(View itemView) {
            super(itemView);
            mNoSale = itemView.findViewById(R.id.no_sale);
            mNoSaleLayout = itemView.findViewById(R.id.no_sale_ll);
            mAvatar = itemView.findViewById(R.id.shop_avatar);
            mTitle = itemView.findViewById(R.id.shop_title);
            mTime = itemView.findViewById(R.id.shop_time);
            mBuyBtn = itemView.findViewById(R.id.shop_text_btn);

            // Edits the layout params in place before the first layout pass, making the picture
            // square; the cast requires the picture's parent to be a ConstraintLayout.
            ConstraintLayout.LayoutParams avatarParams = (ConstraintLayout.LayoutParams) mAvatar.getLayoutParams();
            avatarParams.height = avatarParams.width = avatarSize;
        }
    }
}
