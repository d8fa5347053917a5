/*
 * Shows a list of InviterLogBean entries, one item_invite_today_detail row each, with the entry's
 * type text, creation time text and money. clear and addAll fill the list, and onBindViewHolder
 * reads one entry for each position.
 */
package com.pelvonor.chat.modules.invite.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelvonor.chat.model.InviteLogList;
import com.quezhao.huakui.R;

import java.util.ArrayList;
import java.util.List;

public class InviteTodayDetailAdapter extends RecyclerView.Adapter<InviteTodayDetailAdapter.ViewHolder> {

    private List<InviteLogList.InviterLogBean> mDatas = new ArrayList<>();

    public void clear() {
        mDatas.clear();
        notifyDataSetChanged();
    }


    /**
     * Reports only the added range: 4 existing plus 3 new gives notifyItemRangeInserted(4, 3). An
     * empty list sends no notice.
     */
    public void addAll(List<InviteLogList.InviterLogBean> datas) {
        int size = mDatas.size();
        if (mDatas.addAll(datas)) {
            notifyItemRangeInserted(size, datas.size());
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_invite_today_detail, parent, false));
    }


    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final InviteLogList.InviterLogBean item = mDatas.get(position);
        holder.tv_label.setText(item.getType_text());
        holder.tv_time.setText(item.getCreated_at_text());
        // Concatenating with an empty string turns the money value, whatever its type, into its
        // text form before display.
        holder.tv_num.setText("" + item.getMoney());
    }


    @Override
    public int getItemCount() {
        return mDatas == null ? 0 : mDatas.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {


        private final TextView tv_label;
        private final TextView tv_time;
        private final TextView tv_num;

        public ViewHolder(View itemView) {
            super(itemView);
            tv_label = (TextView) itemView.findViewById(R.id.tv_label);
            tv_time = (TextView) itemView.findViewById(R.id.tv_time);
            tv_num = (TextView) itemView.findViewById(R.id.tv_num);
        }
    }
}
