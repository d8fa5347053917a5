/*
 * Binds a list of User records into rows of a nearby-users list, each showing profile text,
 * gender, age, level, noble and club badges and one action button. Callers fill the list through
 * clear and addAll, and RecyclerView then calls onCreateViewHolder and onBindViewHolder for each
 * visible row. Binding branches on the user's in_room value: with no room the row shows a plain
 * avatar and a chat button, otherwise a live-room avatar and an enter button. Clicks open a chat,
 * enter the room through the RoomController singleton, or open the user's homepage.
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

public class IndexNearAdapter extends RecyclerView.Adapter<IndexNearAdapter.ViewHolder> {

    /**
     * Backing list in display order. It starts empty, so addAll can always read its size.
     */
    private List<User> mDatas = new ArrayList<>();
    private Context context;

    public IndexNearAdapter(Context context) {
        this.context = context;
    }

    /**
     * Empties the rows and redraws the whole list, because there is no single range to report as
     * removed.
     */
    public void clear() {
        if (mDatas != null)
            mDatas.clear();
        notifyDataSetChanged();
    }

    /**
     * Appends only users not already held, as judged by User.equals through contains, so a
     * reloaded page does not duplicate rows. Example: with 3 rows held and 4 new users of which 1
     * is already present, startIndex is 3, the size becomes 6, and rows 3 to 5 are reported as
     * inserted.
     */
    public void addAll(List<User> newList) {
        int startIndex = mDatas.size();
        for (User bean : newList) {
            if (!mDatas.contains(bean)) {
                mDatas.add(bean);
            }
        }
        // If every incoming user was a duplicate the size is unchanged and no notification is
        // sent.
        if (startIndex != mDatas.size()) {
            notifyItemRangeInserted(startIndex, Math.abs(mDatas.size() - startIndex));
        }
    }

    @Override
    public IndexNearAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new IndexNearAdapter.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_index_near, parent, false));
    }

    @Override
    public void onBindViewHolder(IndexNearAdapter.ViewHolder holder, int position) {

        final User item = mDatas.get(position);

        holder.mNickname.setText(item.getNickname());
        holder.mSign.setText(item.getSign());
        // The noble level arrives as a numeric string. Level 1 maps to imageNoble[0], so a
        // positive level n uses index n - 1. An empty value or a value of 0 or less hides the
        // badge.
        if (!TextUtils.isEmpty(item.getNoble_level()) && Integer.valueOf(item.getNoble_level()) > 0) {
            holder.mNoble.setVisibility(View.VISIBLE);
            holder.mNoble.setImageResource(ImageRes.imageNoble[Integer.valueOf(item.getNoble_level()) - 1]);
        } else {
            holder.mNoble.setVisibility(View.GONE);
        }

        // in_room decides both the look of the row and what the action button does in the click
        // handler below. An empty value or "0" means the user is not in a room.
        final String room_id = item.getIn_room();
        String is_live = item.getIs_live();
        // Holders are recycled, so each branch sets the visibility of both avatars, the click
        // background and the button style. Skipping one would leave state from a previously bound
        // row.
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
            // Inside a room, is_live picks the label: an empty value or "0" gives the in-room
            // text, and any other number gives the live text.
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

        // Gender 2 gets the female badge. Every other value, including 0 or unknown, gets the male
        // badge.
        if (item.getGender() == 2) {
            holder.mLinearSex.setBackgroundResource(R.drawable.nv_bg);
            holder.mImageSex.setBackgroundResource(R.drawable.nv);
        } else {
            holder.mLinearSex.setBackgroundResource(R.drawable.nan_bg);
            holder.mImageSex.setBackgroundResource(R.drawable.nan);
        }
        holder.mTextAge.setText(String.valueOf(item.getAge()));

        String userclubLevel = item.getIn_club_level();
        // "∞" is tested first because Integer.valueOf cannot parse it. It gets the leader
        // background and no level number. A null, empty or "0" level hides the badge.
        if (userclubLevel != null && "∞".equals(userclubLevel)) {
            holder.mClubLayout.setVisibility(View.VISIBLE);
            holder.mClubLayoutBg.setBackgroundResource(R.drawable.fensituan_tuanzhang);
            holder.mClubLevel.setText("");
            holder.mClubName.setText(item.getIn_club_name());
        } else if (!TextUtils.isEmpty(userclubLevel) && Integer.valueOf(userclubLevel) != 0) {
            holder.mClubLayout.setVisibility(View.VISIBLE);
            holder.mClubLayoutBg.setBackgroundResource(ImageRes.getClubLevelRes(userclubLevel));
            holder.mClubLevel.setText(userclubLevel);
            holder.mClubName.setText(item.getIn_club_name());
        } else {
            holder.mClubLayout.setVisibility(View.GONE);
        }

        // Levels above the largest icon are clamped to the last one. Example: with 40 icons, a
        // level of 55 uses index 39.
        final int liveLevel = item.getLive_level();
        final int userLiveLevel = item.getWealth_level();
        int imageLiveLever = ImageRes.imageLiveLevelRes[Math.min(liveLevel, ImageRes.imageLiveLevelRes.length - 1)];
        int imageUserLever = ImageRes.imageWealthRes[Math.min(userLiveLevel, ImageRes.imageWealthRes.length - 1)];
        holder.mImageLiveLever.setImageResource(imageLiveLever);
        holder.mImageUserLever.setImageResource(imageUserLever);

        // This layout is visible only when the user is in a room, so this handler runs only in
        // that case. The cover values are stored on the controller before startVoiceRoom is
        // called.
        holder.mLivingLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RoomController.getInstance().setRoom_cover(item.getRoom_cover());
                RoomController.getInstance().setRoom_enter_cover(item.getRoom_enter_cover());
                // Parsing in_room as a Long and turning it back into a String normalises the id,
                // so "007" is passed on as "7".
                RoomController.getInstance().startVoiceRoom(context, String.valueOf(Long.valueOf(item.getIn_room())));
            }
        });

        // The branch is chosen again at click time from the captured room_id, matching the style
        // set above: no room opens a chat with the uid, nickname and avatar, and a room enters it
        // the same way the live avatar does.
        holder.mClick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (TextUtils.isEmpty(room_id) || Integer.valueOf(room_id) == 0) {
                    ChatActivity.navToChat(context, String.valueOf(item.getUid()), item.getNickname(), item.getAvatar());
                } else {
                    RoomController.getInstance().setRoom_cover(item.getRoom_cover());
                    RoomController.getInstance().setRoom_enter_cover(item.getRoom_enter_cover());
                    RoomController.getInstance().startVoiceRoom(context, String.valueOf(Long.valueOf(item.getIn_room())));
                }
            }
        });

        // Tapping anywhere else on the row opens the homepage with the user id in the "uid" extra.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, HomepageActivity.class);
                intent.putExtra("uid", item.getUid());
                context.startActivity(intent);
            }
        });

        // Without a distance only the last-online text is shown. Otherwise it is prefixed, as in
        // "1.2km·online" when the distance text is "1.2km".
        if(TextUtils.isEmpty(item.getDistance_text())){
            holder.mLlastOnline.setText(item.getLast_online_at_text());
        }else {
            holder.mLlastOnline.setText(item.getDistance_text()+"·"+item.getLast_online_at_text());
        }
    }

    @Override
    public int getItemCount() {
        return mDatas != null ? mDatas.size() : 0;
    }

    /**
     * Holds the row's views, looked up once per inflated row and reused whenever the row is bound
     * again.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        private ImageView mAvatar;
        private TextView mNickname;
        private TextView mSign;
        private TextView mLlastOnline;

        private RelativeLayout mLivingLayout;
        private ImageView mLivingAvatar;
        private TextView mLivingText;

        private LinearLayout mLinearSex;
        private ImageView mImageSex;
        private TextView mTextAge;

        private ImageView mImageUserLever;
        private ImageView mImageLiveLever;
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

            mLinearSex = itemView.findViewById(R.id.item_sex_layout);
            mImageSex = itemView.findViewById(R.id.image_sex);
            mTextAge = itemView.findViewById(R.id.text_age);

            mImageUserLever = itemView.findViewById(R.id.item_level);
            mImageLiveLever = itemView.findViewById(R.id.item_user_live_level);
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
