/*
 * Shows a list of suggestion strings and passes the tapped string to a PreformRecommendClick
 * listener. Rows change only through clear and addAll; the listener is set with
 * setmPreformRecommendClick and is called with no null check, so it must be set before any row can
 * be tapped.
 */
package com.pelvonor.chat.modules.chatroom.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quezhao.huakui.R;

import java.util.ArrayList;
import java.util.List;

public class PreformRecommendAdapter extends RecyclerView.Adapter<PreformRecommendAdapter.ViewHolder> {
    private Context context;
    private List<String> mDatas = new ArrayList<>();

    private PreformRecommendClick mPreformRecommendClick;

    public PreformRecommendAdapter(Context context) {
        this.context = context;
    }

    public void setmPreformRecommendClick(PreformRecommendClick preformRecommendClick) {
        this.mPreformRecommendClick = preformRecommendClick;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        return new ViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_recommend, viewGroup, false));
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    public void clear() {
        mDatas.clear();
        notifyDataSetChanged();
    }

    /**
     * New strings are appended after the current rows and only that range is reported inserted; an
     * empty list sends no notice.
     */
    public void addAll(List<String> list) {
        int start = mDatas.size();
        if (mDatas.addAll(list))
            notifyItemRangeInserted(start, list.size());
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
        holder.mRecommend.setText(mDatas.get(position));
        holder.mRecommend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the string for this row's position and hands it to the listener.
                mPreformRecommendClick.RecommendClick(mDatas.get(position));
            }
        });
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView mRecommend;

        public ViewHolder(View itemView) {
            super(itemView);
            mRecommend = (TextView) itemView.findViewById(R.id.item_checkbox);
        }
    }

    public interface PreformRecommendClick {
        void RecommendClick(String recommend);
    }
}
