/*
 * Shows rate-task groups, each with a title and a nested list of task rows built by hand inside a
 * LinearLayout. clear and addAll change the backing list and refresh everything. Each bind
 * discards the group's old rows and inflates item_rate_task_list once per entry, filling in the
 * name, rate and state and an optional progress bar.
 */
package com.pelvonor.chat.modules.me.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelvonor.chat.model.RateTask;
import com.quezhao.huakui.R;

import java.util.ArrayList;
import java.util.List;

public class RateTaskAdapter extends RecyclerView.Adapter<RateTaskAdapter.ViewHolder> {

    private List<RateTask> mDatas = new ArrayList<>();
    private Context context;

    public RateTaskAdapter(Context context) {
        this.context = context;
    }

    @Override
    public RateTaskAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_rate_task, null);
        return new RateTaskAdapter.ViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    public void clear() {
        mDatas.clear();
        notifyDataSetChanged();
    }

    public void addAll(List<RateTask> list) {
        // addAll returns false for an empty list, so no refresh happens in that case.
        if (mDatas.addAll(list)) {
            notifyDataSetChanged();
        }
    }

    @Override
    public void onBindViewHolder(RateTaskAdapter.ViewHolder holder, int position) {
        // The divider above the title is hidden only for the first group. It is set both ways
        // because holders are recycled.
        if(position == 0){
            holder.mTitleLine.setVisibility(View.GONE);
        }else{
            holder.mTitleLine.setVisibility(View.VISIBLE);
        }
        holder.mTitle.setText(mDatas.get(position).getTitle());
        // A recycled holder still holds the previous group's rows, which would otherwise pile up
        // under the new ones.
        if(holder.mLayout.getChildCount() != 0){
            holder.mLayout.removeAllViews();
        }
        for (RateTask.ListBean listBean : mDatas.get(position).getList()) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_rate_task_list, holder.mLayout, false);
            TextView name = (TextView) view.findViewById(R.id.item_name);
            TextView percent = (TextView) view.findViewById(R.id.item_percent);
            ProgressBar bar = (ProgressBar) view.findViewById(R.id.item_progress);
            TextView progressBtn = (TextView) view.findViewById(R.id.item_progress_text);
            TextView status = (TextView) view.findViewById(R.id.item_status);

            name.setText(listBean.getContent());
            status.setText(listBean.getState_text());
            percent.setText(listBean.getRate_text());
            if (listBean.getPercent() != null) {
                // The percent string must parse as a double. Its fraction is dropped for the bar,
                // so "99.9" sets progress 99.
                double percent_progress = Double.parseDouble(listBean.getPercent());
                // Only the first two groups get their own progress drawables; later groups keep
                // the one from the row layout.
                if(position == 0){
                    bar.setProgressDrawable(context.getResources().getDrawable(R.drawable.progressbar_rate_first));
                }else if(position == 1){
                    bar.setProgressDrawable(context.getResources().getDrawable(R.drawable.progressbar_rate_second));
                }
                bar.setProgress((int) percent_progress);
                // The status turns mainColor only at a truncated value of exactly 100; "99.9"
                // stays black30.
                status.setTextColor(context.getResources().getColor((int) percent_progress == 100 ? R.color.mainColor : R.color.black30));
                // The label uses the raw percent string, not the truncated number.
                progressBtn.setText(String.format(context.getResources().getString(R.string.rate), listBean.getPercent()));
            } else {
                // Each row is freshly inflated, so hiding the bar here does not carry over to
                // other rows.
                bar.setVisibility(View.GONE);
                progressBtn.setText("");
            }
            holder.mLayout.addView(view);
        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private View mTitleLine;
        private TextView mTitle;
        private LinearLayout mLayout;

        public ViewHolder(View itemView) {
            super(itemView);
            mTitleLine = itemView.findViewById(R.id.line);
            mTitle = itemView.findViewById(R.id.tv_title);
            mLayout = itemView.findViewById(R.id.ll_list);
        }
    }
}
