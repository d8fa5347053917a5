/*
 * Shows shop props in a RecyclerView, one tile per PropList.PropListBean, with a picture, a name,
 * a price text and either a buy button or a not-for-sale label. Callers fill the list with clear
 * and addAll. Binding reads each bean and wires the buy button to open a ShopRenewDialog built
 * from the bean's first action. The adapter keeps the Context it was built with, uses it to
 * inflate rows, and uses it as the dialog's host when it is a BaseActivity.
 */
package com.pelvonor.chat.modules.me.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvonor.chat.base.BaseActivity;
import com.pelvonor.chat.common.util.ScreenUtil;
import com.pelvonor.chat.customview.RoundAngleRelativeLayout;
import com.pelvonor.chat.model.PropList;
import com.pelvonor.chat.modules.me.widget.ShopRenewDialog;
import com.pelvonor.chat.utils.OtherUtils;
import com.quezhao.huakui.R;

import java.util.ArrayList;
import java.util.List;

public class ShopPropAdapter extends RecyclerView.Adapter<ShopPropAdapter.ViewHolder> {

    private Context context;
    /**
     * Backing list; each position maps to one bean, with no header or footer slots.
     */
    private List<PropList.PropListBean> mDatas = new ArrayList<>();

    public ShopPropAdapter(Context context) {
        this.context = context;
    }

    public void clear() {
        mDatas.clear();
        notifyDataSetChanged();
    }

    public void addAll(List<PropList.PropListBean> data) {
        // Notifies only the appended range, so rows already on screen are not rebound; e.g. 4
        // items plus 6 new gives notifyItemRangeInserted(4, 6), and an empty input notifies
        // nothing.
        int startPosition = mDatas.size();
        mDatas.addAll(data);
        int endPosition = mDatas.size();
        if (startPosition != endPosition) {
            notifyItemRangeInserted(startPosition, Math.abs(endPosition - startPosition));
        }
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_shop_view, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final PropList.PropListBean petListBean = mDatas.get(position);
        holder.mAvatar.setImageURI(OtherUtils.getFileUrl(petListBean.getPic()));
        holder.mTitle.setText(petListBean.getName());
        holder.mTime.setText(petListBean.getPrice_text());
        // An empty or null no-sale text means the item can be bought: the button shows, the
        // no-sale layout hides, and the button label comes from the first action when one exists.
        if (TextUtils.isEmpty(petListBean.getNo_sale_text())) {
            holder.mBuyBtn.setVisibility(View.VISIBLE);
            holder.mNoSaleLayout.setVisibility(View.GONE);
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
            public void onClick(View view) {
                // Only the first action is used. The dialog opens only when the Context is a
                // BaseActivity, whose fragment manager hosts it; otherwise, or with no actions,
                // the tap does nothing.
                if (context instanceof BaseActivity && petListBean.getActions() != null && petListBean.getActions().size() > 0) {
                    Bundle bundle = new Bundle();
                    bundle.putString("params", petListBean.getActions().get(0).getParams());
                    // The dialog receives the keys params, hint, intro and action; the hint key
                    // carries the bean's extra value.
                    bundle.putString("hint", petListBean.getExtra_value());
                    bundle.putString("intro", petListBean.getIntro());
                    bundle.putString("action", petListBean.getActions().get(0).getAction());
                    ShopRenewDialog fragment = new ShopRenewDialog(context);
                    fragment.setArguments(bundle);
                    fragment.show(((BaseActivity) context).getSupportFragmentManager(), "");
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private SimpleDraweeView mAvatar;
        private TextView mTitle;
        private TextView mTime;
        private TextView mBuyBtn;
        private TextView mNoSale;
        /**
         * Side of the square picture: screen width minus 38 dp, halved; e.g. with a 1080 px screen
         * and dip2px(38) returning 114, each side is (1080 - 114) / 2 = 483 px.
         */
        private int avatarSize = (ScreenUtil.getDisplayWidth() - ScreenUtil.dip2px(38)) / 2;
        private RoundAngleRelativeLayout mNoSaleLayout;

        public ViewHolder(View itemView) {
            super(itemView);
            mNoSale = (TextView) itemView.findViewById(R.id.no_sale);
            mNoSaleLayout = itemView.findViewById(R.id.no_sale_ll);
            mAvatar = (SimpleDraweeView) itemView.findViewById(R.id.shop_avatar);
            mTitle = (TextView) itemView.findViewById(R.id.shop_title);
            mTime = (TextView) itemView.findViewById(R.id.shop_time);
            mBuyBtn = (TextView) itemView.findViewById(R.id.shop_text_btn);
            // This cast needs the picture's parent to be a ConstraintLayout; width and height both
            // get avatarSize, so the picture stays square.
            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) mAvatar.getLayoutParams();
            layoutParams.width = layoutParams.height = avatarSize;
        }
    }
}
