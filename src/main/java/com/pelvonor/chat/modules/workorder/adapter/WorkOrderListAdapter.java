/*
 * Lists work orders as rows of title, creation time and state text in a RecyclerView. addAll
 * appends only work orders not already held according to WorkOrder.equals, and reports just the
 * inserted range. clear empties the list and redraws every row. Each ItemHolder looks up its three
 * text views once, and binding only fills in their text.
 */
package com.pelvonor.chat.modules.workorder.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelvonor.chat.modules.workorder.model.WorkOrder;
import com.quezhao.huakui.R;

import java.util.ArrayList;
import java.util.List;

public class WorkOrderListAdapter extends RecyclerView.Adapter<WorkOrderListAdapter.ItemHolder> {
    private Context context;
    private List<WorkOrder> mDatas = new ArrayList<>();

    public WorkOrderListAdapter(Context context) {
        super();
        this.context = context;
    }

    public void clear() {
        if (mDatas != null) mDatas.clear();
        notifyDataSetChanged();//最后再刷新
    }

    /**
     * Duplicates by equals are skipped, so loading the same page twice adds nothing. For example,
     * with 10 held and 4 passed, 2 of which are already present, the list reaches 12 and
     * notifyItemRangeInserted(10, 2) is sent.
     */
    public void addAll(List<WorkOrder> data) {
        int lastIndex = mDatas.size();
        for (WorkOrder workOrder : data) {
            if (!mDatas.contains(workOrder)) {
                mDatas.add(workOrder);
            }
        }
        // If every passed item was already held, no change is reported.
        if (lastIndex != mDatas.size()) {
            notifyItemRangeInserted(lastIndex, Math.abs(mDatas.size() - lastIndex));//最后再刷新
        }
    }

    /**
     * The position must lie within the list; mDatas.get throws IndexOutOfBoundsException
     * otherwise.
     */
    public WorkOrder getItem(int position) {
        return (mDatas != null) ? mDatas.get(position) : null;
    }

    @Override
    public int getItemCount() {
        return (mDatas != null) ? mDatas.size() : 0;
    }

    @Override
    @NonNull
    public ItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ItemHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_work_order_list, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final ItemHolder holder, int position) {
        // Every field is set on each bind, so a recycled row never keeps another order's text.
        WorkOrder workOrder = mDatas.get(position);
        holder.tv_title.setText(workOrder.getTitle());
        holder.tv_time.setText(workOrder.getCreated_at_text());
        holder.tv_state.setText(workOrder.getState_text());
    }

    static class ItemHolder extends RecyclerView.ViewHolder {
        private final TextView tv_title;
        private final TextView tv_time;
        private final TextView tv_state;

        public ItemHolder(View itemView) {
            super(itemView);
            tv_title = itemView.findViewById(R.id.tv_title);
            tv_time = itemView.findViewById(R.id.tv_time);
            tv_state = itemView.findViewById(R.id.tv_state);
        }
    }
}
