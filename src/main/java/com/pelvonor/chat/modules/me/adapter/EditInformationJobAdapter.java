/*
 * Shows jobs as a single-choice list of check boxes, where mJob holds the chosen job name and
 * starts from the value passed in. Tapping a box stores that row's name in mJob and rebinds every
 * row, so the boxes shown checked are those whose name equals mJob. getJob returns the current
 * choice; rows are appended by addAll and emptied by clear.
 */
package com.pelvonor.chat.modules.me.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.pelvonor.chat.model.Job;
import com.quezhao.huakui.R;

import java.util.ArrayList;
import java.util.List;

public class EditInformationJobAdapter extends RecyclerView.Adapter<EditInformationJobAdapter.ViewHolder> {

    private List<Job> mDatas = new ArrayList<>();
    private Context context;
    /**
     * Chosen job name, read with mJob.equals during binding, so it must not be null when a row
     * binds.
     */
    private String mJob;

    public EditInformationJobAdapter(Context context, String mJob) {
        this.context = context;
        this.mJob = mJob;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private CheckBox mCheckBox;

        public ViewHolder(View itemView) {
            super(itemView);
            mCheckBox = itemView.findViewById(R.id.item_checkbox);
        }
    }

    @Override
    public EditInformationJobAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new EditInformationJobAdapter.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_job, parent, false));
    }

    @Override
    public void onBindViewHolder(final EditInformationJobAdapter.ViewHolder holder, final int position) {
        holder.mCheckBox.setText(mDatas.get(position).getName());
        if (mJob.equals(mDatas.get(position).getName())) {
            holder.mCheckBox.setChecked(true);
        } else {
            holder.mCheckBox.setChecked(false);
        }
        holder.mCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A full rebind rather than a single-item update, because the previously checked
                // row also has to be unchecked.
                mJob = mDatas.get(position).getName();
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    public String getJob() {
        return mJob;
    }

    public void clear() {
        mDatas.clear();
        notifyDataSetChanged();
    }

    public void addAll(List<Job> data) {
        // Start index of the appended block: 5 existing jobs plus 3 new ones gives
        // notifyItemRangeInserted(5, 3). An empty list adds nothing, so addAll returns false and
        // no notification is sent.
        int picStartPos = mDatas.size();
        if (mDatas.addAll(data)) {
            notifyItemRangeInserted(picStartPos, data.size());
        }
    }

}
