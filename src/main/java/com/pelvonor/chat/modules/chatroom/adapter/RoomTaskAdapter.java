/*
 * Binds RoomTask entries into RecyclerView rows, each with a title, prize text, progress bar and
 * percentage, a claim button, a hidden intro and a lock icon. addAll copies the given tasks into
 * the adapter's own list and redraws. Pressing the claim button passes the task id to
 * RoomTaskFragment.prizeTask, and tapping the title shows or hides the intro.
 */
package com.pelvonor.chat.modules.chatroom.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelvonor.chat.model.RoomTask;
import com.pelvonor.chat.modules.chatroom.fragment.RoomTaskFragment;
import com.quezhao.huakui.R;

import java.util.ArrayList;
import java.util.List;

public class RoomTaskAdapter extends RecyclerView.Adapter<RoomTaskAdapter.ViewHolder> {

    private RoomTaskFragment mRoomTaskFragment;
    private Context mContext;

    private List<RoomTask> mDatas = new ArrayList<>();

    public RoomTaskAdapter(RoomTaskFragment roomTaskFragment, Context context) {
        this.mContext = context;
        this.mRoomTaskFragment = roomTaskFragment;
    }

    @Override
    public RoomTaskAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_task_list, parent, false);
        return new RoomTaskAdapter.ViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private TextView    mTitle;
        private TextView    mCoins;
        private TextView    mAward;
        private TextView    mIntro;
        private ImageView  mLock;

        private ProgressBar mProgress;
        private TextView    mProgressText;

        public ViewHolder(View itemView) {
            super(itemView);
            this.mTitle = itemView.findViewById(R.id.task_title);
            this.mCoins = itemView.findViewById(R.id.task_coins);
            this.mAward = itemView.findViewById(R.id.task_award);

            this.mIntro = itemView.findViewById(R.id.task_intro);
            this.mLock = itemView.findViewById(R.id.task_lock);

            this.mProgress = itemView.findViewById(R.id.task_progress);
            this.mProgressText = itemView.findViewById(R.id.task_progress_text);
        }


    }

    /**
     * Clears and copies, so later changes to the caller's list do not reach the adapter. An empty
     * list leaves no rows.
     */
    public void addAll(List<RoomTask> lists) {
        mDatas.clear();
        mDatas.addAll(lists);
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        final RoomTask task = mDatas.get(position);
        holder.mTitle.setText(task.getTitle());
        holder.mCoins.setText(task.getPrize_intro());
        //按钮文字
        holder.mAward.setText(task.getButton_text());
        // percent drives both the bar and the label. For example, 75 sets the bar to 75 and the
        // text to "75%".
        holder.mProgress.setProgress(task.getPercent());
        holder.mProgressText.setText(task.getPercent() + "%");

        //按钮可行性
        final boolean enable = TextUtils.equals(task.getButton_click(), "1");
        // A button_click of "1" enables the claim button. TextUtils.equals treats a null value as
        // not enabled.
        holder.mAward.setEnabled(enable);//是否可行
        holder.mAward.setTextColor(mContext.getResources().getColor(enable ? R.color.white : R.color.white60));//按钮颜色
        holder.mAward.setBackgroundResource(enable ? R.drawable.shape_radius_4_solid_ff623c : R.drawable.shape_radius_4_solid_ff623c40);

        holder.mIntro.setText(task.getIntro());
        // Hidden on each bind so a recycled row starts with its intro collapsed.
        holder.mIntro.setVisibility(View.GONE);

        // The enabled state decides whether this press reaches the fragment, which does the
        // claiming.
        holder.mAward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //领取任务奖励
                if (mRoomTaskFragment!=null) {
                    mRoomTaskFragment.prizeTask(task.getId());
                }
            }
        });

        //任务说明
        holder.mTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each title tap flips the intro between shown and hidden.
                holder.mIntro.setVisibility(
                        holder.mIntro.getVisibility()==View.VISIBLE ? View.GONE : View.VISIBLE);
            }
        });

        //锁定状态
        if ("1".equals(task.getButton_lock())) {//锁定
            // The lock state sets the final text colour, replacing the one chosen from
            // button_click above. Locked rows use white20. Unlocked rows use white only when
            // percent is exactly 100 and white60 otherwise, so 99 stays faded.
            holder.mLock.setVisibility(View.VISIBLE);
            holder.mAward.setTextColor(mContext.getResources().getColor(R.color.white20));//按钮颜色

        } else {
            holder.mAward.setTextColor(mContext.getResources().getColor(task.getPercent() != 100 ? R.color.white60 : R.color.white));//按钮颜色
            holder.mLock.setVisibility(View.GONE);
        }
    }
}
