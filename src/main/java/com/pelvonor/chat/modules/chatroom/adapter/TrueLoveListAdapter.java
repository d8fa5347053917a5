/*
 * Shows a ranked list of club members and sends taps either to a member's homepage or into the
 * voice room that member is in. setmIndex only chooses which list the next setData call takes from
 * the TrueLoveListData: ACTIVE takes getClub_act_user_list and any other value takes
 * getClub_user_list. It must therefore be called before setData to take effect. mAllList is null
 * until setData runs, so setData is needed before the RecyclerView asks for a count.
 */
package com.pelvonor.chat.modules.chatroom.adapter;

import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvonor.chat.config.preference.ImageRes;
import com.pelvonor.chat.customview.ThinTextView;
import com.pelvonor.chat.model.TrueLoveListData;
import com.pelvonor.chat.modules.homepage.HomepageActivity;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.chat.utils.ToastUtils;
import com.quezhao.huakui.R;

import java.util.ArrayList;
import java.util.List;

public class TrueLoveListAdapter extends RecyclerView.Adapter<TrueLoveListAdapter.TrueLoveRankViewHolder> {
    private List<TrueLoveListData.ClubUserListBean> mAllList;
    /**
     * Selects which of the two lists setData uses; it is compared only against ACTIVE.
     */
    private int mIndex = 0;
    public static final int ACTIVE = 0;
    public static final int ALL = 1;  // 全部

    /**
     * Changing this does not reload the rows already shown; call setData again to apply it.
     */
    public void setmIndex(int mIndex) {
        this.mIndex = mIndex;
    }

    @NonNull
    @Override
    public TrueLoveRankViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // Inflates against the parent without attaching, so the RecyclerView's layout params apply
        // to the row.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_true_love_rank_layout, viewGroup, false);
        return new TrueLoveRankViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final TrueLoveRankViewHolder holder, int i) {
        final TrueLoveListData.ClubUserListBean clubUserListBean = mAllList.get(i);

        // in_room carries a room id. An empty value or "0" shows the plain avatar, and any other
        // value swaps in the living layout.
        String in_room = clubUserListBean.getIn_room();
        if (!TextUtils.isEmpty(in_room) && Integer.valueOf(in_room) != 0) {
            holder.mAvatar.setVisibility(View.GONE);
            holder.mLivingLayout.setVisibility(View.VISIBLE);
            holder.mLivingAvatar.setImageURI(OtherUtils.getFileUrl(clubUserListBean.getAvatar()));
            // A room id equal to the member's own uid shows the rank_item_living text; any other
            // room shows rank_item_rooming.
            if (in_room.equals(String.valueOf(clubUserListBean.getUid()))) {
                holder.mLivingText.setText(holder.itemView.getContext().getResources().getString(R.string.rank_item_living));
            } else {
                holder.mLivingText.setText(holder.itemView.getContext().getResources().getString(R.string.rank_item_rooming));
            }
        } else {
            holder.mAvatar.setVisibility(View.VISIBLE);
            //头像
            holder.mAvatar.setImageURI(OtherUtils.getFileUrl(clubUserListBean.getAvatar()));
            // Hiding the living layout here returns a recycled holder that showed a member in a
            // room to the plain avatar.
            holder.mLivingLayout.setVisibility(View.GONE);
        }
        //判断性别,并加背景色
        if (clubUserListBean.getGender().equals("2")) {
            //女
            holder.linear_sex_layout.setBackgroundResource(R.drawable.nv_bg);
            // Only a gender of "2" reaches this branch; every other value, including an empty one,
            // uses the nan drawables below.
            holder.image_sex.setBackgroundResource(R.drawable.nv);
        } else {
            //男
            holder.linear_sex_layout.setBackgroundResource(R.drawable.nan_bg);
            holder.image_sex.setBackgroundResource(R.drawable.nan);
        }
        //年龄
        holder.text_age.setText(String.valueOf(clubUserListBean.getAge()));
        //排名
        if (clubUserListBean.getRank().equals("1")) {
            //第一
            holder.image_top_three.setVisibility(View.VISIBLE);
            holder.image_top_three.setBackgroundResource(R.drawable.phb_diyi);
        } else if (clubUserListBean.getRank().equals("2")) {
            //第二
            holder.image_top_three.setVisibility(View.VISIBLE);
            holder.image_top_three.setBackgroundResource(R.drawable.pab_dier);
        } else if (clubUserListBean.getRank().equals("3")) {
            //第三
            holder.image_top_three.setVisibility(View.VISIBLE);
            holder.image_top_three.setBackgroundResource(R.drawable.phb_disan);
        } else {
            // Ranks other than "1", "2" and "3" hide the badge and print the rank string as text.
            holder.image_top_three.setVisibility(View.GONE);
            holder.text_rank.setText(clubUserListBean.getRank());
        }
        //昵称
        holder.text_name.setText(clubUserListBean.getTitle());
        // A club level of "0" hides the level block; any other value picks its background through
        // ImageRes.getClubLevelRes.
        if (clubUserListBean.getJoin_club_data().getClub_level().equals("0")) {
            holder.relative_level.setVisibility(View.GONE);
        } else {
            holder.relative_level.setVisibility(View.VISIBLE);
            holder.relative_club_level.setBackgroundResource(ImageRes.getClubLevelRes(clubUserListBean.getJoin_club_data().getClub_level()));
        }
        //加入的公会名称
        holder.text_level_name.setText(clubUserListBean.getJoin_club_data().getName());
        //工会等级
        holder.text_level.setText(clubUserListBean.getJoin_club_data().getClub_level());
        //结束时间
        holder.text_end_time.setText(clubUserListBean.getText2());
        //数量
        holder.text_num.setText(clubUserListBean.getText());
        //等级
        int level = Math.min(Integer.valueOf(clubUserListBean.getWealth_level()), ImageRes.imageWealthRes.length - 1);
        // The wealth level is clamped to the last entry of ImageRes.imageWealthRes, so with a
        // 30-entry table a level of 45 shows entry 29.
        holder.image_level.setImageResource(ImageRes.imageWealthRes[level]);

        //贵族
        if (!TextUtils.isEmpty(clubUserListBean.getNoble_level()) && Integer.valueOf(clubUserListBean.getNoble_level()) > 0) {
            holder.mNoble.setVisibility(View.VISIBLE);
            // Noble levels start at 1 and map to the entry one below: level 1 shows imageNoble[0].
            holder.mNoble.setImageResource(ImageRes.imageNoble[Integer.valueOf(clubUserListBean.getNoble_level()) - 1]);
        } else {
            holder.mNoble.setVisibility(View.GONE);
        }

        // Tapping the row opens HomepageActivity with the member's uid as an int extra.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(holder.itemView.getContext(), HomepageActivity.class);
                intent.putExtra("uid", Integer.valueOf(clubUserListBean.getUid()));
                holder.itemView.getContext().startActivity(intent);
            }
        });
        holder.mLivingLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String roomId = clubUserListBean.getIn_room();

                // Entering a different room is refused with a toast while the user is the anchor
                // of an existing Zego room. Joining the room already current, or a null room id,
                // skips that check and goes straight to startVoiceRoom.
                if (roomId != null && !TextUtils.equals(RoomController.getInstance().getRoomManager().getRoomId(), roomId)) {
                    if (RoomController.getInstance().isAnchor() && RoomController.getInstance().isExistZegoRoom()) {
                        ToastUtils.getInstance().showToast(view.getContext(), "当前正在直播/语聊中");
                        return;
                    }
                }

                // startVoiceRoom receives the room id read from this row's bean at tap time.
                RoomController.getInstance().startVoiceRoom(view.getContext(), roomId);
            }
        });

    }

    @Override
    public int getItemCount() {
        return mAllList.size();
    }

    /**
     * Replaces the list reference rather than copying it; null data gives an empty list, so
     * getItemCount returns 0.
     */
    public void setData(TrueLoveListData data) {
        if (data == null) {
            mAllList = new ArrayList<>();
        } else {
            if (mIndex == ACTIVE) {
                // The adapter keeps the list object taken from data, so it shares that list with
                // the TrueLoveListData.
                mAllList = data.getClub_act_user_list();
            } else {
                mAllList = data.getClub_user_list();
            }
        }
        // Every row is redrawn, because the whole list may have been replaced.
        notifyDataSetChanged();
    }

    /**
     * Holds the row's views, looked up once per inflated row so that binding does not search the
     * view tree again.
     */
    public class TrueLoveRankViewHolder extends RecyclerView.ViewHolder {
        private SimpleDraweeView mAvatar;
        private RelativeLayout mLivingLayout;
        private SimpleDraweeView mLivingAvatar;
        private TextView mLivingText;

        private RelativeLayout relative_club_level;
        private TextView text_level_name;//加入的公会名称
        private TextView text_level;//工会等级
        private ImageView image_top_three;//前三
        private ThinTextView text_rank;//排名
        private TextView text_name;//昵称
        private ImageView image_level;//等级
        private LinearLayout linear_sex_layout;//性别背景
        private ImageView image_sex;//性别
        private TextView text_age;//年龄
        private TextView text_num;//数量
        private TextView text_end_time;//结束时间
        private RelativeLayout relative_level;//等级
        private ImageView mNoble;

        public TrueLoveRankViewHolder(@NonNull View itemView) {
            super(itemView);
            mAvatar = itemView.findViewById(R.id.item_avatar);
            mLivingAvatar = itemView.findViewById(R.id.item_fav_avatar_living_avatar);
            mLivingLayout = itemView.findViewById(R.id.item_fav_avatar_is_living);
            mLivingText = itemView.findViewById(R.id.item_fav_avatar_living_text);

            relative_club_level = itemView.findViewById(R.id.relative_club_level);
            text_level_name = itemView.findViewById(R.id.text_level_name);
            text_level = itemView.findViewById(R.id.text_level);
            image_top_three = itemView.findViewById(R.id.image_top_three);
            text_rank = itemView.findViewById(R.id.text_rank);
            text_name = itemView.findViewById(R.id.text_name);
            image_level = itemView.findViewById(R.id.image_level);
            linear_sex_layout = itemView.findViewById(R.id.linear_sex_layout);
            image_sex = itemView.findViewById(R.id.image_sex);
            text_age = itemView.findViewById(R.id.text_age);
            text_num = itemView.findViewById(R.id.text_num);
            text_end_time = itemView.findViewById(R.id.text_end_time);
            relative_level = itemView.findViewById(R.id.relative_level);
            mNoble = itemView.findViewById(R.id.image_noble);
        }
    }
}
