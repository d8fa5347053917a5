/*
 * Binds gift log records into RecyclerView rows showing the gift, its price, when it was sent, the
 * other party's name and avatar, and a VIP badge. The adapter must be created with a
 * GiftLogListActivity, whose launching intent supplies a gender flag. That flag decides whether
 * each row shows the sender's fields or the recipient's fields. Pages are appended with addAll and
 * wiped with clear.
 */
package com.pelvonor.chat.modules.gift.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvonor.chat.config.preference.ImageRes;
import com.pelvonor.chat.model.GiftLogList;
import com.pelvonor.chat.modules.gift.GiftLogListActivity;
import com.pelvonor.chat.utils.OtherUtils;
import com.quezhao.huakui.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class GiftLogListAdapter extends RecyclerView.Adapter<GiftLogListAdapter.ViewHolder> {

    private Context context;
    private List<GiftLogList.GiftLogListBean> data = new ArrayList<>();
    /**
     * Read once in the constructor from the intent extra "gender", with 0 when the extra is
     * missing. A value of 2 selects the sender's name and avatar. Any other value selects the
     * recipient's.
     */
    private int gender;

    public GiftLogListAdapter(Context context) {
        this.context = context;
        // The cast fails for any other Context, so this adapter only works inside
        // GiftLogListActivity.
        this.gender = ((GiftLogListActivity) context).getIntent().getIntExtra("gender", 0);
    }


    public void addAll(List<GiftLogList.GiftLogListBean> list){
        // Records the old size before appending, so the inserted range starts right after the
        // existing rows. For example, 20 rows plus 10 new ones gives an insert at 20 for 10 items.
        // Nothing is signalled when the list did not change.
        int position =  data.size();
        if (this.data.addAll(list)) {
            notifyItemRangeInserted(position,list.size());
        }
    }

    public void clear(){
        if (this.data!=null){
            this.data.clear();
        }
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View root = LayoutInflater.from(context).inflate(R.layout.item_receive_gift, parent, false);
        return new ViewHolder(root);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        GiftLogList.GiftLogListBean gift = data.get(position);
        holder.tv_gift_name.setText(gift.getName());
        holder.tv_gift_price.setText("价格：" + gift.getPrice() + "金币");
        // created_at is a numeric string holding seconds; it is multiplied by 1000 because Date
        // expects milliseconds.
        holder.tv_receive_date.setText(OtherUtils.dateToDateHour(new Date(Long.valueOf(gift.getCreated_at())*1000)));
        holder.tv_giver_name.setText(gender == 2 ? gift.getUser_nickname() : gift.getTo_nickname());
        holder.iv_gift_icon.setImageURI(OtherUtils.getFileUrl(gift.getFilename()));
        holder.civ_giver_avatar.setImageURI(OtherUtils.getFileUrl(gender == 2 ? gift.getUser_avatar() : gift.getTo_user_avatar()));
        // Every branch sets the badge's visibility explicitly, so a recycled holder never keeps
        // the badge from a previous row. The badge shows only when a level is present and is not
        // "0".
        if(gift.getVip_data()!=null&&gift.getVip_data().getLevel()!=null){
            if(!("0".equalsIgnoreCase(gift.getVip_data().getLevel()))){
                holder.iv_vip_level.setImageResource(ImageRes.getVipLevel(gift.getVip_data().getLevel()));
                holder.iv_vip_level.setVisibility(View.VISIBLE);
            }else {
                holder.iv_vip_level.setVisibility(View.GONE);
            }
        }else {
            holder.iv_vip_level.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView tv_giver_name;
        TextView tv_gift_name;
        TextView tv_gift_price;
        SimpleDraweeView civ_giver_avatar;
        SimpleDraweeView iv_gift_icon;
        TextView tv_receive_date;
        ImageView iv_vip_level;

        public ViewHolder(View itemView) {
            super(itemView);
            iv_gift_icon = itemView.findViewById(R.id.iv_gift_icon);
            tv_gift_name = itemView.findViewById(R.id.tv_gift_name);
            tv_gift_price = itemView.findViewById(R.id.tv_gift_price);
            tv_receive_date = itemView.findViewById(R.id.tv_receive_date);
            civ_giver_avatar = itemView.findViewById(R.id.civ_giver_avatar);
            tv_giver_name = itemView.findViewById(R.id.tv_giver_name);
            iv_vip_level = itemView.findViewById(R.id.iv_vip_level);

        }
    }
}
