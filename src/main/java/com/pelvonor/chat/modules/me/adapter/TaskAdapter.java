/*
 * Renders task rows with a title, reward text, progress bar and award button, and reacts to taps
 * on the button and the title. One call sets the list and replaces all rows. A tap on an enabled
 * award with no action asks the owning TaskFragment to claim the prize by task id, while an invite
 * action opens the invite screen. Tapping the title shows or hides the intro.
 */
package com.pelvonor.chat.modules.me.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelvonor.chat.model.RoomTask;
import com.pelvonor.chat.modules.invite.InviteActivity;
import com.pelvonor.chat.modules.me.fragment.TaskFragment;
import com.quezhao.huakui.R;

import java.util.ArrayList;
import java.util.List;

public class TaskAdapter extends RecyclerView.Adapter<TaskAdapter.ViewHolder> {

    private Context mContext;
    private TaskFragment mFragment;
    private List<RoomTask> mDatas = new ArrayList<>();

    public TaskAdapter(TaskFragment fragment, Context context) {
        this.mContext = context;
        this.mFragment = fragment;
    }

    @Override
    public TaskAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_task_list, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    /**
     * Replaces rather than appends: the old rows are dropped and the whole list is redrawn.
     */
    public void addAll(List<RoomTask> list) {
        mDatas.clear();
        mDatas.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(final TaskAdapter.ViewHolder holder, int position) {
        final RoomTask task = mDatas.get(position);
        holder.mTitle.setText(task.getTitle());
        holder.mCoins.setText(task.getPrize_intro());
        holder.mAward.setText(task.getButton_text());
        holder.mProgress.setProgress(task.getPercent());
        // The percent is shown as given, e.g. 45 sets the bar to 45 and the text to 45%.
        holder.mProgressText.setText(task.getPercent() + "%");
        // The button is enabled only when button_click is exactly the string 1; any other value,
        // null included, gives the faded background.
        boolean button_click = TextUtils.equals(task.getButton_click(), "1");
        holder.mAward.setTextColor(mContext.getResources().getColor(button_click ? R.color.white : R.color.white60));
        holder.mAward.setBackgroundResource(button_click ? R.drawable.shape_radius_4_solid_ff623c : R.drawable.shape_radius_4_solid_ff623c40);
        holder.mIntro.setText(task.getIntro());
        holder.mAward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mFragment != null) {
                    // A claim needs both an empty action and button_click 1. The invite action
                    // opens InviteActivity whatever button_click is, and any other action does
                    // nothing. With no fragment the button ignores taps.
                    if (TextUtils.isEmpty(task.getAction()) && "1".equals(task.getButton_click())) {
                        mFragment.prizeTask(task.getId());
                    } else if ("user/invite".equals(task.getAction())) {
                        mContext.startActivity(new Intent(mContext, InviteActivity.class));
                    }
                }
            }
        });

        holder.mTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Toggles between VISIBLE and GONE; an intro set to INVISIBLE also becomes
                // VISIBLE.
                holder.mIntro.setVisibility(holder.mIntro.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            }
        });

        // Runs after the button_click styling, so the text color set there is replaced here. A
        // locked task gets white20 and the lock icon; an unlocked one gets white at exactly 100
        // percent and white60 otherwise. The background from button_click stays.
        if ("1".equals(task.getButton_lock())) {
            holder.mLock.setVisibility(View.VISIBLE);
            holder.mAward.setTextColor(mContext.getResources().getColor(R.color.white20));
        } else {
            int color;
            if (task.getPercent() == 100) {
                color = R.color.white;
            } else {
                color = R.color.white60;
            }
            holder.mAward.setTextColor(mContext.getResources().getColor(color));
            holder.mLock.setVisibility(View.GONE);
        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView mTitle;
        private TextView mCoins;
        private TextView mAward;
        private TextView mIntro;
        private ImageView mLock;
        private ProgressBar mProgress;
        private TextView mProgressText;

        public ViewHolder(View itemView) {
            super(itemView);
            mTitle = (TextView) itemView.findViewById(R.id.task_title);
            mCoins = (TextView) itemView.findViewById(R.id.task_coins);
            mAward = (TextView) itemView.findViewById(R.id.task_award);
            mIntro = (TextView) itemView.findViewById(R.id.task_intro);
            mLock = (ImageView) itemView.findViewById(R.id.task_lock);
            mProgress = (ProgressBar) itemView.findViewById(R.id.task_progress);
            mProgressText = (TextView) itemView.findViewById(R.id.task_progress_text);
        }
    }
}
