/*
 * Lists User entries, showing for each a nickname, signature, last-view text, gender and age
 * badge, wealth and live level icons, fan-club and noble badges, and either a plain avatar or an
 * in-room avatar with a living or in-room label. addAll appends only users not already held and
 * announces the appended range, while clear empties the list and redraws. Taps lead three ways:
 * the whole row opens HomepageActivity for the user, the living area enters the user's room
 * through RoomController, and the action button enters the room when the user is in one and opens
 * ChatActivity otherwise. Several numeric fields arrive as strings and are read with
 * Integer.valueOf, so any non-empty value must be an integer.
 */
package com.pelvonor.chat.modules.me.adapter;

import android.content.Context;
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
import com.pelvonor.chat.model.User;
import com.pelvonor.chat.modules.homepage.HomepageActivity;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.pelvonor.chat.utils.OtherUtils;
import com.quezhao.huakui.R;
import com.tencent.qcloud.timchat.ui.ChatActivity;

import java.util.ArrayList;
import java.util.List;

public class SeenMeAdapter extends RecyclerView.Adapter<SeenMeAdapter.ViewHolder> {

    /**
     * Backing list; it starts empty and is only assigned here.
     */
    private List<User> mDatas = new ArrayList<>();
    private Context context;

    public SeenMeAdapter(Context context) {
        this.context = context;
    }

    public void clear() {
        if (mDatas != null) {
            mDatas.clear();
        }
        notifyDataSetChanged();
    }

    /**
     * Skips users already held by equals, including repeats within the input. Example: 10 held
     * plus 4 new, one of them a repeat, announces rows 10 to 12 as inserted.
     */
    public void addAll(List<User> datas) {
        int size = mDatas.size();
        for (User data : datas) {
            if (!mDatas.contains(data)) {
                mDatas.add(data);
            }
        }
        if (size != mDatas.size()) {
            notifyItemRangeInserted(size, Math.abs(mDatas.size() - size));
        }
    }

    @NonNull
    @Override
    public SeenMeAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // Inflates with the parent's context, while binding and navigation use the context passed
        // to the constructor.
        return new ViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(
                R.layout.item_seen_me, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(@NonNull SeenMeAdapter.ViewHolder holder, int position) {
        final User item = mDatas.get(position);
        holder.mNickname.setText(item.getNickname());
        holder.mSign.setText(item.getSign());
        // Kept in a final local so the action button's listener repeats the same room test that
        // binding used.
        final String room_id = item.getIn_room();
        final String is_live = item.getIs_live();
        // A non-empty, non-zero in_room puts the row in the in-room state: "0" or "" falls to the
        // else branch with the plain avatar and chat button, while "123" shows the living layout
        // and the enter button.
        if (!TextUtils.isEmpty(room_id) && Integer.valueOf(room_id) != 0) {
            holder.mAvatar.setVisibility(View.GONE);
            holder.mLivingLayout.setVisibility(View.VISIBLE);
            holder.mLivingAvatar.setImageURI(OtherUtils.getFileUrl(item.getAvatar()));
            // A non-zero is_live selects the living label; empty or "0" selects the in-room label.
            if (!TextUtils.isEmpty(is_live) && Integer.valueOf(is_live) != 0) {
                holder.mLivingText.setText(context.getResources().getString(R.string.rank_item_living));
            } else {
                holder.mLivingText.setText(context.getResources().getString(R.string.rank_item_rooming));
            }

            // Both branches set the button's background, text colour and text, because a recycled
            // holder keeps whatever the previous row set.
            holder.mClick.setBackgroundResource(R.drawable.shape_2_gradient_red);
            holder.mClick.setTextColor(context.getResources().getColor(R.color.white));
            holder.mClick.setText(context.getResources().getString(R.string.room_enter_in));
        } else {
            holder.mAvatar.setVisibility(View.VISIBLE);
            holder.mAvatar.setImageURI(OtherUtils.getFileUrl(item.getAvatar()));
            holder.mLivingLayout.setVisibility(View.GONE);

            holder.mClick.setBackgroundResource(R.drawable.shape_radius_2_stroke05_ff5c50);
            holder.mClick.setTextColor(context.getResources().getColor(R.color.mainColor));
            holder.mClick.setText(context.getResources().getString(R.string.room_msg_chat_list));
        }
        // 性别信息
        if (item.getGender() == 2) {
            holder.mSexLayout.setBackgroundResource(R.drawable.nv_bg);
            holder.mSex.setBackgroundResource(R.drawable.nv);
        } else {
            holder.mSexLayout.setBackgroundResource(R.drawable.nan_bg);
            holder.mSex.setBackgroundResource(R.drawable.nan);
        }
        holder.mAge.setText(String.valueOf(item.getAge()));
        // Each level is capped at the last index of its resource array, so with a 10-entry table a
        // level of 15 shows index 9. The icon is still hidden when the raw level is 0.
        int real_level = Math.min(item.getLive_level(), ImageRes.imageLiveLevelRes.length - 1);
        int level = Math.min(item.getWealth_level(), ImageRes.imageWealthRes.length - 1);
        holder.mLevel.setImageResource(ImageRes.imageWealthRes[level]);
        holder.mLiveLevel.setImageResource(ImageRes.imageLiveLevelRes[real_level]);
        holder.mLiveLevel.setVisibility(item.getLive_level() == 0 ? View.GONE : View.VISIBLE);
        holder.mLevel.setVisibility(item.getWealth_level() == 0 ? View.GONE : View.VISIBLE);

        // 粉丝团
        String in_club_level = item.getIn_club_level();
        // The value "∞" selects the fensituan_tuanzhang background and blanks the level text
        // instead of parsing it as a number.
        if (in_club_level != null && "∞".equals(in_club_level)) {
            holder.mClubLayout.setVisibility(View.VISIBLE);
            holder.mClubLayoutBg.setBackgroundResource(R.drawable.fensituan_tuanzhang);
            holder.mClubLevel.setText("");
            holder.mClubName.setText(item.getIn_club_name());
        } else {
            // Any other non-empty value must parse as an int; zero hides the club badge.
            if (!TextUtils.isEmpty(in_club_level) && Integer.valueOf(in_club_level) != 0) {
                holder.mClubLayout.setVisibility(View.VISIBLE);
                holder.mClubLayoutBg.setBackgroundResource(ImageRes.getClubLevelRes(in_club_level));
                holder.mClubLevel.setText(in_club_level);
                holder.mClubName.setText(item.getIn_club_name());
            } else {
                holder.mClubLayout.setVisibility(View.GONE);
            }
        }
        //贵族
        if (!TextUtils.isEmpty(item.getNoble_level()) && Integer.valueOf(item.getNoble_level()) > 0) {
            holder.mNoble.setVisibility(View.VISIBLE);
            holder.mNoble.setImageResource(ImageRes.imageNoble[Integer.valueOf(item.getNoble_level()) - 1]);
        } else {
            holder.mNoble.setVisibility(View.GONE);
        }
        // The room id is parsed through Long and turned back into a String, so a value such as
        // "007" is passed on as "7".
        holder.mLivingLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The covers are stored on the RoomController singleton before startVoiceRoom is
                // called; both room-entering paths here keep this order.
                RoomController.getInstance().setRoom_cover(item.getRoom_cover());
                RoomController.getInstance().setRoom_enter_cover(item.getRoom_enter_cover());
                RoomController.getInstance().startVoiceRoom(context, String.valueOf(Long.valueOf(item.getIn_room())));
            }
        });
        holder.mClick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 不在直播间走聊天
                if (!TextUtils.isEmpty(room_id) && Integer.valueOf(room_id) != 0) {
                    RoomController.getInstance().setRoom_cover(item.getRoom_cover());
                    RoomController.getInstance().setRoom_enter_cover(item.getRoom_enter_cover());
                    RoomController.getInstance().startVoiceRoom(context, String.valueOf(Long.valueOf(item.getIn_room())));
                } else {
                    ChatActivity.navToChat(context, String.valueOf(item.getUid()), item.getNickname(), item.getAvatar());
                }
            }
        });
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The profile screen receives the user's uid under the "uid" extra key.
                Intent intent = new Intent(context, HomepageActivity.class);
                intent.putExtra("uid", item.getUid());
                context.startActivity(intent);
            }
        });
        holder.mLlastOnline.setText(item.getView_at_text());
    }

    @Override
    public int getItemCount() {
        return mDatas == null ? 0 : mDatas.size();
    }

    /**
     * Caches every view the row binds; mAvatar and the living layout are shown alternately
     * depending on the room state.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private SimpleDraweeView mAvatar;
        private SimpleDraweeView mLivingAvatar;
        private TextView mNickname;
        private TextView mSign;
        private TextView mLlastOnline;
        private RelativeLayout mLivingLayout;
        private TextView mLivingText;
        private LinearLayout mSexLayout;
        private ImageView mSex;
        private TextView mAge;
        private ImageView mLevel, mLiveLevel, mNoble;
        private RelativeLayout mClubLayout, mClubLayoutBg;
        private TextView mClubName, mClubLevel;
        private TextView mClick;

        public ViewHolder(View itemView) {
            super(itemView);
            mAvatar = itemView.findViewById(R.id.item_avatar);
            mLivingAvatar = itemView.findViewById(R.id.item_fav_avatar_living_avatar);
            mNickname = itemView.findViewById(R.id.item_nickname);
            mSign = itemView.findViewById(R.id.item_sign);
            mLlastOnline = itemView.findViewById(R.id.item_last_online);
            mLivingLayout = itemView.findViewById(R.id.item_fav_avatar_is_living);
            mLivingText = itemView.findViewById(R.id.item_fav_avatar_living_text);
            mSexLayout = itemView.findViewById(R.id.item_sex_layout);
            mSex = itemView.findViewById(R.id.item_sex);
            mAge = itemView.findViewById(R.id.item_age);
            mLevel = itemView.findViewById(R.id.item_level);
            mLiveLevel = itemView.findViewById(R.id.item_user_live_level);
            mNoble = itemView.findViewById(R.id.item_noble);
            mClubLayout = itemView.findViewById(R.id.item_club_level_layout);
            mClubLayoutBg = itemView.findViewById(R.id.item_club_level_bg);
            mClubName = itemView.findViewById(R.id.item_club_level_name);
            mClubLevel = itemView.findViewById(R.id.item_club_level);

            mClick = itemView.findViewById(R.id.item_click);
        }
    }
}
