/*
 * Lists the payment methods a user can recharge with, one row per User.PayTypeListBean showing a
 * label, a brand icon and a check mark. Each row's client string, compared without regard to case,
 * picks the label and icon: three weixin variants share one look, as do three alipay ones and
 * three qpay ones, while "h5" defers to the item's code, where only tmall and jd are recognised.
 * The index in select marks which row shows the checked icon; callers change and read it through
 * setSelected and getSelected.
 */
package com.pelvonor.chat.customview.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvonor.chat.model.User;
import com.quezhao.huakui.R;

import java.util.List;

public class RechargePayAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<User.PayTypeListBean> typeList;

    private Context context;

    /**
     * Starts at 0, so before any setSelected call the first row is the one checked.
     */
    private int select = 0;

    /**
     * The list is kept by reference and read on every bind and count.
     */
    public RechargePayAdapter(Context context, List<User.PayTypeListBean> typeList) {
        this.typeList = typeList;
        this.context = context;
    }

    private class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView radioButton;
        private ImageView imageView_type;
        private TextView textView_type;
        public ViewHolder(View view) {
            super(view);
            radioButton = (ImageView) view.findViewById(R.id.btn_type);
            imageView_type = (ImageView) view.findViewById(R.id.imageView_type);
            textView_type = (TextView) view.findViewById(R.id.textView_type);
        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(
                LayoutInflater.from(parent.getContext()).inflate(R.layout.dialog_recharge_type_item, parent, false)
        );
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        ViewHolder viewHolder = (ViewHolder) holder;
        viewHolder.textView_type.setText("");
        viewHolder.imageView_type.setImageResource(R.drawable.me_placeholder);
        // getClient() is dereferenced in each comparison, so every item needs a non-null client;
        // getCode() is compared from the literal side, so a null code simply matches nothing.
        if(typeList.get(position).getClient().equalsIgnoreCase("weixin_h5")){
            viewHolder.textView_type.setText(context.getString(R.string.recharge_type_wx));
            viewHolder.imageView_type.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_chongzhi_weixin));
        }else if(typeList.get(position).getClient().equalsIgnoreCase("weixin_app")){
            viewHolder.textView_type.setText(context.getString(R.string.recharge_type_wx));
            viewHolder.imageView_type.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_chongzhi_weixin));
        }else if(typeList.get(position).getClient().equalsIgnoreCase("weixin")){
            viewHolder.textView_type.setText(context.getString(R.string.recharge_type_wx));
            viewHolder.imageView_type.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_chongzhi_weixin));
        }else if(typeList.get(position).getClient().equalsIgnoreCase("alipay")){
            viewHolder.textView_type.setText(context.getString(R.string.recharge_type_zfb));
            viewHolder.imageView_type.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_chongzhi_zhifubao));
        }else if(typeList.get(position).getClient().equalsIgnoreCase("ali_h5")){
            viewHolder.textView_type.setText(context.getString(R.string.recharge_type_zfb));
            viewHolder.imageView_type.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_chongzhi_zhifubao));
        }else if(typeList.get(position).getClient().equalsIgnoreCase("ali_app")){
            viewHolder.textView_type.setText(context.getString(R.string.recharge_type_zfb));
            viewHolder.imageView_type.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_chongzhi_zhifubao));
        }else if(typeList.get(position).getClient().equalsIgnoreCase("qpay_h5")){
            viewHolder.textView_type.setText(context.getString(R.string.recharge_type_qq));
            viewHolder.imageView_type.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_chongzhi_qq));
        }else if(typeList.get(position).getClient().equalsIgnoreCase("qpay")){
            viewHolder.textView_type.setText(context.getString(R.string.recharge_type_qq));
            viewHolder.imageView_type.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_chongzhi_qq));
        }else if(typeList.get(position).getClient().equalsIgnoreCase("qpay_app")){
            viewHolder.textView_type.setText(context.getString(R.string.recharge_type_qq));
            viewHolder.imageView_type.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_chongzhi_qq));
        }else if(typeList.get(position).getClient().equalsIgnoreCase("h5")) {
            if("tmall".equalsIgnoreCase(typeList.get(position).getCode())){
                viewHolder.textView_type.setText(context.getString(R.string.recharge_type_tmall));
                viewHolder.imageView_type.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_zhifu_tianmao));
            } else if("jd".equalsIgnoreCase(typeList.get(position).getCode())){
                viewHolder.textView_type.setText(context.getString(R.string.recharge_type_jd));
                viewHolder.imageView_type.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_zhifu_jingdong));
            }
        }
        // The check mark is set on every row. When no client or code above matched, label and
        // icon stay the empty text and placeholder set first, so a recycled view does not keep
        // those of the row it showed before.
        viewHolder.radioButton.setImageDrawable(context.getResources().getDrawable(select == position ? R.drawable.icon_chongzhi_gouxuan : R.drawable.icon_chongzhi_weigouxuan));
    }

    @Override
    public int getItemCount() {
        return typeList.size();
    }

    public int getSelected() {
        return select;
    }

    /**
     * Only stores the index; check marks move when rows are rebound, so the caller must notify the
     * adapter after changing it.
     */
    public void setSelected(int position) {
        select = position;
    }

    /**
     * The id is the position itself, so an item's id changes if the list is reordered.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }
}
