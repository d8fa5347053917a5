/*
 * Adapts a list to RecyclerView. The framework's two-argument bind call is routed to the
 * three-argument onBindViewHolder with the item already looked up, and the item count follows the
 * list.
 */
package com.pelvonor.chat.modules.imagepicker;

import android.support.v7.widget.RecyclerView;

import java.util.List;

/**
 * A RecyclerView adapter over a list: subclasses bind the item of the position.
 */
public abstract class BaseRecyclerAdapter<T, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    protected List<T> mList;

    public BaseRecyclerAdapter(List<T> list) {
        // The list is held, not copied, so later changes to the caller's list show up after a
        // notify.
        this.mList = list;
    }

    public abstract void onBindViewHolder(VH holder, int position, T item);

    @Override
    public void onBindViewHolder(VH holder, int position) {
        onBindViewHolder(holder, position, mList.get(position));
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so RecyclerView asks for no binds and mList.get is not
        // reached.
        return mList == null ? 0 : mList.size();
    }
}
