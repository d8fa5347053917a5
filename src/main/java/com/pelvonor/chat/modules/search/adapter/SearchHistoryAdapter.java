/*
 * Lists saved search history entries and turns a tap on one into a new search. The list passed to
 * the constructor is kept as the same object, so clear() empties the caller's list too. A tap
 * writes the entry's name into the SearchActivity input, moves the cursor to its end and calls
 * startSearch.
 */
package com.pelvonor.chat.modules.search.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelvonor.chat.db.models.SearchHistory;
import com.pelvonor.chat.modules.search.SearchActivity;
import com.quezhao.huakui.R;

import java.util.List;

public class SearchHistoryAdapter extends RecyclerView.Adapter<SearchHistoryAdapter.ViewHolder> {

    private List<SearchHistory> mDatas;
    private SearchActivity context;

    public void clear() {
        mDatas.clear();
        notifyDataSetChanged();
    }

    public SearchHistoryAdapter(SearchActivity context, List<SearchHistory> mDatas) {
        this.context = context;
        this.mDatas = mDatas;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewTyp) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_search_history, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        holder.name.setText(mDatas.get(position).getName());
        // position is captured at bind time; the listener reads mDatas at that index when the row
        // is tapped.
        holder.root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.getEt_content().setText(mDatas.get(position).getName());
                // Cursor goes after the last character of the filled-in name.
                context.getEt_content().setSelection(mDatas.get(position).getName().length());
                context.startSearch();
            }
        });

    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }


    class ViewHolder extends RecyclerView.ViewHolder {

        private TextView name;
        private View root;

        public ViewHolder(View itemView) {
            super(itemView);
            this.root = itemView;
            name = (TextView) itemView.findViewById(R.id.tv_name);
        }

    }
}
