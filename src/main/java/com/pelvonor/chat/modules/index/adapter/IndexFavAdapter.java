/*
 * Binds a list of User rows, each showing a profile summary, level, noble and club badges, and an
 * action button. When the user's in_room is set and non-zero, the row shows a living avatar with a
 * room or live label, and both that avatar and the button start the voice room through
 * RoomController. Otherwise the button opens ChatActivity for that user. Tapping anywhere else on
 * the row opens HomepageActivity for the uid. Data only grows through addAll, which skips users
 * already listed, or is emptied with clear.
 */
package com.pelvonor.chat.modules.index.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvonor.chat.config.preference.ImageRes;
import com.pelvonor.chat.model.User;
import com.pelvonor.chat.modules.homepage.HomepageActivity;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.pelvonor.chat.utils.OtherUtils;
import com.quezhao.huakui.R;
import com.tencent.qcloud.timchat.ui.ChatActivity;

import java.util.ArrayList;
import java.util.List;

public class IndexFavAdapter extends RecyclerView.Adapter<IndexFavAdapter.ViewHolder> {

    /**
     * Used to load resources, load images and start activities from the click handlers.
     */
    private Context context;
    private List<User> mDatas;

    public IndexFavAdapter(Context context) {
        this.context = context;
        mDatas = new ArrayList<>();
    }

    public void clear() {
        if (mDatas != null) {
            mDatas.clear();
        }
        notifyDataSetChanged();
    }

    /**
     * datas must be non-null. Only users not already present by User.equals are appended, and
     * contains also checks users added earlier in this loop, so duplicates within datas are
     * skipped too. Example: 3 rows plus 4 incoming users, one of them already listed, gives 6 rows
     * and notifyItemRangeInserted(3, 3). When nothing new is added, no notification is sent.
     */
    public void addAll(List<User> datas) {
        int start = mDatas.size();
        for (User data : datas) {
            if (!mDatas.contains(data)) {
                mDatas.add(data);
            }
        }
        if (start != mDatas.size()) {
            notifyItemRangeInserted(start, Math.abs(mDatas.size() - start));
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_index_fav, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final User item = mDatas.get(position);
        holder.mNickname.setText(item.getNickname());
        holder.mSign.setText(item.getSign());
        final String room_id = item.getIn_room();
        final String is_live = item.getIs_live();

        // An empty room id or one equal to 0 means the user is not in a room. That case gets the
        // plain avatar and an outlined chat button. room_id must be numeric, because
        // Integer.valueOf throws on other text.
        if (TextUtils.isEmpty(room_id) || Integer.valueOf(room_id) == 0) {
            holder.mAvatar.setVisibility(View.VISIBLE);
            OtherUtils.glideLoadRoundRadiusImage(item.getAvatar(), holder.mAvatar, context, OtherUtils.dpToPx(2));
            holder.mLivingLayout.setVisibility(View.GONE);
            holder.mClickBg.setVisibility(View.GONE);
            holder.mClick.setBackgroundResource(R.drawable.shape_radius_2_stroke05_ff5c50);
            holder.mClick.setTextColor(context.getResources().getColor(R.color.mainColor));
            holder.mClick.setText(context.getResources().getString(R.string.room_msg_chat_list));
        } else {
            holder.mAvatar.setVisibility(View.GONE);
            holder.mLivingLayout.setVisibility(View.VISIBLE);
            OtherUtils.glideLoadRoundRadiusImage(item.getAvatar(), holder.mLivingAvatar, context, OtherUtils.dpToPx(2));
            // Inside a room, an empty or zero is_live picks the rank_item_rooming text. Any other
            // number picks rank_item_living.
            if (TextUtils.isEmpty(is_live) || Integer.valueOf(is_live) == 0) {
                holder.mLivingText.setText(context.getResources().getString(R.string.rank_item_rooming));
            } else {
                holder.mLivingText.setText(context.getResources().getString(R.string.rank_item_living));
            }
            holder.mClickBg.setVisibility(View.VISIBLE);
            holder.mClick.setBackgroundResource(R.drawable.shape_2_gradient_red);
            holder.mClick.setTextColor(context.getResources().getColor(R.color.white));
            holder.mClick.setText(context.getResources().getString(R.string.room_enter_in));
        }

        // Gender 2 uses the nv drawables, and every other value uses the nan drawables.
        if (item.getGender() == 2) {
            holder.mSexLayout.setBackgroundResource(R.drawable.nv_bg);
            holder.mSex.setBackgroundResource(R.drawable.nv);
        } else {
            holder.mSexLayout.setBackgroundResource(R.drawable.nan_bg);
            holder.mSex.setBackgroundResource(R.drawable.nan);
        }
        holder.mAge.setText(String.valueOf(item.getAge()));

        int user_level = item.getLive_level();
        int user_contribute_level = item.getWealth_level();
        // Levels are clamped to the last index of each resource array, so levels past the end
        // reuse the top badge. With an array of length 10, level 14 uses index 9. A level of 0
        // still looks up index 0, but the badge is hidden just below.
        int userContributeLevelRes = ImageRes.imageWealthRes[Math.min(user_contribute_level,
                ImageRes.imageWealthRes.length - 1)];
        holder.mLevel.setImageResource(userContributeLevelRes);
        int userLevelRes = ImageRes.imageLiveLevelRes[Math.min(user_level,
                ImageRes.imageLiveLevelRes.length - 1)];
        holder.mLiveLevel.setImageResource(userLevelRes);
        holder.mLiveLevel.setVisibility(user_level == 0 ? View.GONE : View.VISIBLE);
        holder.mLevel.setVisibility(user_contribute_level == 0 ? View.GONE : View.VISIBLE);

        String clubLevel = item.getIn_club_level();
        // "∞" gets a fixed badge with no level number. A numeric non-zero level gets a per-level
        // background. Null, empty or "0" hides the badge, and other non-numeric text throws.
        if (clubLevel != null && "∞".equals(clubLevel)) {
            holder.mClubLayout.setVisibility(View.VISIBLE);
            holder.mClubLayoutBg.setBackgroundResource(R.drawable.fensituan_tuanzhang);
            holder.mClubLevel.setText("");
            holder.mClubName.setText(item.getIn_club_name());
        } else if (!TextUtils.isEmpty(clubLevel) && Integer.valueOf(clubLevel) != 0) {
            holder.mClubLayout.setVisibility(View.VISIBLE);
            holder.mClubLayoutBg.setBackgroundResource(ImageRes.getClubLevelRes(clubLevel));
            holder.mClubLevel.setText(clubLevel);
            holder.mClubName.setText(item.getIn_club_name());
        } else {
            holder.mClubLayout.setVisibility(View.GONE);
        }

        // Noble level n maps to imageNoble[n - 1], so level 1 uses index 0. The level must not
        // exceed the array length, because there is no clamping here.
        if (!TextUtils.isEmpty(item.getNoble_level()) && Integer.valueOf(item.getNoble_level()) > 0) {
            holder.mNoble.setVisibility(View.VISIBLE);
            holder.mNoble.setImageResource(ImageRes.imageNoble[Integer.valueOf(item.getNoble_level()) - 1]);
        } else {
            holder.mNoble.setVisibility(View.GONE);
        }

        // Sets the room's cover images on the RoomController singleton, then starts the voice
        // room. The room id passes through Long.valueOf, so a value like "0123" is sent as "123".
        holder.mLivingLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RoomController.getInstance().setRoom_cover(item.getRoom_cover());
                RoomController.getInstance().setRoom_enter_cover(item.getRoom_enter_cover());
                RoomController.getInstance().startVoiceRoom(context, String.valueOf(Long.valueOf(item.getIn_room())));
            }
        });

        holder.mClick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Repeats the bind-time room check, so the button action always matches the style
                // chosen above: chat when not in a room, enter the room otherwise.
                if (TextUtils.isEmpty(room_id) || Integer.valueOf(room_id) == 0) {
                    ChatActivity.navToChat(context, String.valueOf(item.getUid()), item.getNickname(), item.getAvatar());
                } else {
                    RoomController.getInstance().setRoom_cover(item.getRoom_cover());
                    RoomController.getInstance().setRoom_enter_cover(item.getRoom_enter_cover());
                    RoomController.getInstance().startVoiceRoom(context, String.valueOf(Long.valueOf(item.getIn_room())));
                }
            }
        });

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, HomepageActivity.class);
                intent.putExtra("uid", item.getUid());
                context.startActivity(intent);
            }
        });

        // When a distance text exists, it is joined to the last-online text with a "·" separator.
        // Otherwise only the last-online text is shown.
        if (TextUtils.isEmpty(item.getDistance_text())) {
            holder.mLlastOnline.setText(item.getLast_online_at_text());
        } else {
            holder.mLlastOnline.setText(item.getDistance_text() + "·" + item.getLast_online_at_text());
        }

    }

    @Override
    public int getItemCount() {
        return mDatas != null ? mDatas.size() : 0;
    }

    /**
     * Looks up every child view once per inflated row, so onBindViewHolder does no view lookups.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView mAvatar;
        private ImageView mLivingAvatar;
        private TextView mNickname;
        private TextView mSign;
        private TextView mLlastOnline;
        private RelativeLayout mLivingLayout;
        private TextView mLivingText;
        private LinearLayout mSexLayout;
        private ImageView mSex;
        private TextView mAge;
        private ImageView mLevel;
        private ImageView mLiveLevel;
        private ImageView mNoble;
        private RelativeLayout mClubLayout;
        private RelativeLayout mClubLayoutBg;
        private TextView mClubName;
        private TextView mClubLevel;
        private TextView mClick;
        private View mClickBg;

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
            mClickBg = itemView.findViewById(R.id.item_click_bg);
        }
    }
}
