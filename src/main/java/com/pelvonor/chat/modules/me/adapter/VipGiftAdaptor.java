/*
 * Holds prize entries in an internal list that is created up front, and shows each one as an
 * image, a trimmed name and a count prefixed with X. Callers fill the list with addAll and empty
 * it with clear. getItemCount and getItem read the same list, so positions match what was last
 * notified.
 */
package com.pelvonor.chat.modules.me.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvonor.chat.model.PrizeBean;
import com.pelvonor.chat.utils.OtherUtils;
import com.quezhao.huakui.R;

import java.util.ArrayList;
import java.util.List;

public class VipGiftAdaptor extends RecyclerView.Adapter<VipGiftAdaptor.Holder> {
    private List<PrizeBean> mDatas ;
    private Context context;

    public VipGiftAdaptor(Context context) {
        mDatas = new ArrayList<>();
        this.context = context;
    }

    public void clear() {
        mDatas.clear();
        notifyDataSetChanged();
    }

    public PrizeBean getItem(int i) {
        return mDatas.get(i);
    }

    /**
     * Appends after the current last item and reports only the new range, e.g. 3 existing plus 2
     * new notifies 2 items inserted at index 3. An empty input leaves the list unchanged, so
     * List.addAll returns false and nothing is notified.
     */
    public void addAll(List<PrizeBean> unLockRoomList) {
        int lastIndex = this.mDatas.size();
        if (this.mDatas.addAll(unLockRoomList)) {
            notifyItemRangeInserted(lastIndex, unLockRoomList.size());
        }
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_vip_gift, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        if(mDatas!=null&&mDatas.size()!=0){
            OtherUtils.displayImage(context, mDatas.get(position).getPic(), holder.iv_gift);
            holder.tv_gift_name.setText(mDatas.get(position).getName().trim());
            // The count is trimmed and prefixed with X, so a number of " 5" shows as X5. Name and
            // number must be non-null, or trim throws.
            holder.tv_gift_num.setText("X"+mDatas.get(position).getNumber().trim());
        }
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    public class Holder extends RecyclerView.ViewHolder {
        private ImageView iv_gift;
        private TextView tv_gift_name;
        private TextView tv_gift_num;

        public Holder(View itemView) {
            super(itemView);
            iv_gift = itemView.findViewById(R.id.iv_gift);
            tv_gift_name = itemView.findViewById(R.id.tv_gift_name);
            tv_gift_num = itemView.findViewById(R.id.tv_gift_num);
        }
    }
}
