/*
 * Shows room rate-task groups: each item's title, followed by one row per list entry with its
 * content, rate text and state text. The list goes to the BaseRecyclerAdapter constructor, and
 * binding works from the RateTask passed in with each position.
 */
package com.pelvonor.chat.modules.me.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvonor.chat.model.RateTask;
import com.pelvonor.chat.modules.imagepicker.BaseRecyclerAdapter;
import com.quezhao.huakui.R;

import java.util.List;

public class RoomRateTaskAdapter extends BaseRecyclerAdapter<RateTask, RoomRateTaskAdapter.ItemHolder> {

    public RoomRateTaskAdapter(List<RateTask> list) {
        super(list);
    }

    @NonNull
    @Override
    public ItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated against the parent but not attached, so RecyclerView can attach it itself.
        return new ItemHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_room_rate_task, parent, false));
    }

    @Override
    public void onBindViewHolder(ItemHolder holder, int position, RateTask item) {
        holder.tv_title.setText(item.getTitle());

        // Holders are recycled, so the previous group's rows are cleared before the new ones are
        // added.
        holder.ll_list.removeAllViews();
        for (RateTask.ListBean listBean : item.getList()) {
            // Inflating against ll_list with attachToRoot false keeps the row's layout params;
            // addView then attaches the row.
            View view = LayoutInflater.from(holder.ll_list.getContext()).inflate(R.layout.item_room_rate_task_list, holder.ll_list, false);
            TextView tv_content = view.findViewById(R.id.tv_content);
            TextView tv_rate_text = view.findViewById(R.id.tv_rate_text);
            TextView tv_state_text = view.findViewById(R.id.tv_state_text);
            tv_content.setText(listBean.getContent());
            tv_rate_text.setText(listBean.getRate_text());
            tv_state_text.setText(listBean.getState_text());
            holder.ll_list.addView(view);
        }
    }

    class ItemHolder extends RecyclerView.ViewHolder {
        private final TextView tv_title;
        private final LinearLayout ll_list;

        public ItemHolder(View itemView) {
            super(itemView);
            tv_title = (TextView) itemView.findViewById(R.id.tv_title);
            ll_list = (LinearLayout) itemView.findViewById(R.id.ll_list);
        }
    }
}
