/*
 * Binds reward rows to a list that the caller owns: the constructor keeps the caller's list
 * object, so addAll and clear change it directly. Each row shows avatar, nickname, date and prize
 * text. Tapping the avatar opens HomepageActivity with the row's uid. The reward button is enabled
 * only when button_click is "1", and then a tap passes the row's winner_id to the listener set
 * through setOnClickRewardListener.
 */
package com.pelvonor.chat.modules.chatroom.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvonor.chat.model.TeacherRewardList;
import com.pelvonor.chat.modules.homepage.HomepageActivity;
import com.pelvonor.chat.utils.OtherUtils;
import com.quezhao.huakui.R;

import java.util.List;

public class TeacherRewardAdapter extends RecyclerView.Adapter {

    private Context context;
    private List<TeacherRewardList.ListBean> list;

    private static final String TAG = "TeacherRewardAdapter";

    private onClickReward mOnClickReward;

    public TeacherRewardAdapter(Context context, List<TeacherRewardList.ListBean> list) {
        this.list = list;
        this.context = context;
    }

    public void addAll(List<TeacherRewardList.ListBean> datas) {
        // The old size is taken before appending so that the inserted range starts there: 10 rows
        // plus 5 new ones notifies positions 10 to 14. An empty batch makes addAll return false
        // and sends no notification.
        int startPosition = list.size();
        if (this.list.addAll(datas)) {
            notifyItemRangeInserted(startPosition, datas.size());
        }
    }

    public void clear() {
        list.clear();
        notifyDataSetChanged();
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_teacher_reward, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ViewHolder rewardHolder = (ViewHolder) holder;
        final TeacherRewardList.ListBean listBean = list.get(position);
        rewardHolder.mAvatar.setImageURI(OtherUtils.getFileUrl(listBean.getAvatar()));
        rewardHolder.mRewardBtn.setText(listBean.getButton_text());
        rewardHolder.mName.setText(listBean.getNickname());
        rewardHolder.mTime.setText(listBean.getDate());
        rewardHolder.mContent.setText(listBean.getPrize_text());

        // Listeners are set again on every bind because holders are recycled; each one captures
        // this row's bean.
        rewardHolder.mAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Rows without a uid do nothing on tap; the uid is sent as an int extra.
                if (!TextUtils.isEmpty(listBean.getUid())){
                    Intent intent = new Intent(context, HomepageActivity.class);
                    intent.putExtra("uid", Integer.parseInt(listBean.getUid()));
                    context.startActivity(intent);
                }
            }
        });

        // Only the exact string "1" enables the button; null or any other value takes the disabled
        // branch.
        if (listBean.getButton_click() != null && "1".equals(listBean.getButton_click())) {
            final String winner_id = listBean.getWinner_id();
            rewardHolder.mRewardBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A tap made before any listener is registered is ignored.
                    if (mOnClickReward != null) {
                        mOnClickReward.onClickRewardListener(winner_id);
                    }
                }
            });
            rewardHolder.mRewardBtn.setBackgroundResource(R.drawable.btn_purple_gradient_bg);
            rewardHolder.mRewardBtn.setTextColor(context.getResources().getColor(R.color.white));
        } else {
            // Removing the listener matters for recycled holders, which may still carry one from
            // an enabled row.
            rewardHolder.mRewardBtn.setOnClickListener(null);
            rewardHolder.mRewardBtn.setBackgroundResource(R.drawable.btn_white10_corners100_bg);
            rewardHolder.mRewardBtn.setTextColor(context.getResources().getColor(R.color.white50));
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private SimpleDraweeView mAvatar;
        private TextView mRewardBtn, mName, mContent, mTime;

        public ViewHolder(View view) {
            super(view);
            mAvatar = view.findViewById(R.id.teacher_reward_list_avatar);
            mName = view.findViewById(R.id.teacher_reward_list_name);
            mContent = view.findViewById(R.id.teacher_reward_list_content);
            mTime = view.findViewById(R.id.teacher_reward_list_time);
            mRewardBtn = view.findViewById(R.id.teacher_reward_list_btn);
        }
    }

    /**
     * Can be set at any time, since the button listeners read this field on each tap rather than
     * at bind time.
     */
    public void setOnClickRewardListener(onClickReward mReward) {
        this.mOnClickReward = mReward;
    }

    public interface onClickReward {
        void onClickRewardListener(String uid);
    }

}
