/*
 * Shows a list of User records as RecyclerView rows inflated from item_fans. Each row carries the
 * avatar, name, signature, gender and age, level, club and noble badges, and a distance and
 * last-online line. Callers fill the list with addAll and empty it with clear. RecyclerView then
 * calls onCreateViewHolder, which caches the child views in a ViewHolder, and onBindViewHolder,
 * which styles the row from the User at that position. A user whose in_room is a nonzero number
 * gets the living avatar and an enter button that starts a voice room through RoomController.
 * Other users get a plain avatar and a button that opens ChatActivity, and tapping any row opens
 * HomepageActivity.
 */
package com.pelvonor.chat.modules.fav.adapter;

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

/**
 * Rows are recycled, so onBindViewHolder sets visibility, images, text and listeners on both sides
 * of every branch. Dropping one of those resets would leave the previous user's state on a reused
 * row.
 */
public class FansAdapter extends RecyclerView.Adapter<FansAdapter.ViewHolder> {

    /**
     * Backing list, created empty and changed only by addAll and clear. getItemCount and every
     * bind read from it.
     */
    private List<User> mDatas = new ArrayList<>();
    /**
     * Context from the constructor, used to load strings and colors and to start activities from
     * click handlers.
     */
    private Context context;

    public FansAdapter(Context context) {
        this.context = context;
    }

    /**
     * Appends the users and announces only the new range. The list must not be null, because
     * ArrayList.addAll throws on null.
     */
    public void addAll(List<User> list) {
        // The size is read before appending so the inserted range starts at the old end: 3 rows
        // plus 2 new gives notifyItemRangeInserted(3, 2). An empty list makes addAll return false,
        // and no change is sent.
        int startIndex = mDatas.size();
        if (mDatas.addAll(list)) {
            notifyItemRangeInserted(startIndex, list.size());
        }
    }

    public void clear() {
        if (mDatas != null) {
            mDatas.clear();
        }
        // Called even when the list was already empty, so every visible row is rebound.
        notifyDataSetChanged();
    }

    /**
     * The position must be between 0 and getItemCount() - 1, or the list throws
     * IndexOutOfBoundsException.
     */
    public User getItem(int position) {
        return mDatas.get(position);
    }

    @Override
    public FansAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates with the parent for layout params but with attachToRoot false, because
        // RecyclerView attaches the row itself.
        return new FansAdapter.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_fans, parent, false));
    }

    @Override
    public void onBindViewHolder(FansAdapter.ViewHolder holder, int position) {
        // item is final so the click listeners created below capture the user of this bind.
        final User item = mDatas.get(position);
        holder.mNickname.setText(item.getNickname());
        holder.mSign.setText(item.getSign());
        final String room_id = item.getIn_room();
        String is_live = item.getIs_live();
        // isEmpty runs first so the short-circuit keeps Integer.valueOf from parsing null or empty
        // text; any other non-numeric value throws NumberFormatException. "0" or "" takes the
        // plain-avatar branch, and "15" takes the room branch.
        if (!TextUtils.isEmpty(room_id) && Integer.valueOf(room_id) != 0) {
            holder.mAvatar.setVisibility(View.GONE);
            holder.mLivingLayout.setVisibility(View.VISIBLE);
            holder.mLivingAvatar.setImageURI(OtherUtils.getFileUrl(item.getAvatar()));
            // Inside a room, a nonzero is_live picks rank_item_living; null, empty or "0" picks
            // rank_item_rooming.
            if (!TextUtils.isEmpty(is_live) && Integer.valueOf(is_live) != 0) {
                holder.mLivingText.setText(context.getResources().getString(R.string.rank_item_living));
            } else {
                holder.mLivingText.setText(context.getResources().getString(R.string.rank_item_rooming));
            }
            holder.mClickBg.setVisibility(View.VISIBLE);
            holder.mClick.setBackgroundResource(R.drawable.shape_2_gradient_red);
            holder.mClick.setTextColor(context.getResources().getColor(R.color.white));
            holder.mClick.setText(context.getResources().getString(R.string.room_enter_in));
        } else {
            // Undoes the room branch view by view, so a reused row drops the living layout, the
            // button background and the red gradient button.
            holder.mAvatar.setVisibility(View.VISIBLE);
            holder.mAvatar.setImageURI(OtherUtils.getFileUrl(item.getAvatar()));
            holder.mLivingLayout.setVisibility(View.GONE);
            holder.mClickBg.setVisibility(View.GONE);
            holder.mClick.setBackgroundResource(R.drawable.shape_radius_2_stroke05_ff5c50);
            holder.mClick.setTextColor(context.getResources().getColor(R.color.mainColor));
            holder.mClick.setText(context.getResources().getString(R.string.room_msg_chat_list));
        }

        // Only gender 2 gets the nv drawables; every other value, including 0, gets nan.
        if (item.getGender() == 2) {
            holder.mSexLayout.setBackgroundResource(R.drawable.nv_bg);
            holder.mSex.setBackgroundResource(R.drawable.nv);
        } else {
            holder.mSexLayout.setBackgroundResource(R.drawable.nan_bg);
            holder.mSex.setBackgroundResource(R.drawable.nan);
        }
        holder.mAge.setText(String.valueOf(item.getAge()));
        // Each level indexes its ImageRes array through Math.min(level, length - 1), so a level
        // past the last slot shows the last icon: with 10 entries, level 25 reads index 9. A
        // negative level is not clamped and must not occur. The icon is set even for level 0 and
        // then hidden below.
        int live_level = item.getLive_level();
        int wealth_level = item.getWealth_level();
        //财富等级
        int imageWealthRes = ImageRes.imageWealthRes[Math.min(wealth_level, ImageRes.imageWealthRes.length - 1)];
        holder.mLevel.setImageResource(imageWealthRes);
        //主播等级
        int imageLiveLevelRes = ImageRes.imageLiveLevelRes[Math.min(live_level, ImageRes.imageLiveLevelRes.length - 1)];
        holder.mLiveLevel.setImageResource(imageLiveLevelRes);

        holder.mLiveLevel.setVisibility(live_level == 0 ? View.GONE : View.VISIBLE);
        holder.mLevel.setVisibility(wealth_level == 0 ? View.GONE : View.VISIBLE);

        // "∞" shows the club badge with the fensituan_tuanzhang background and blank level text. A
        // nonzero number shows the background from getClubLevelRes plus that number. "0", null or
        // empty hides the badge.
        String in_club_level = item.getIn_club_level();
        if (in_club_level != null && "∞".equals(in_club_level)) {
            holder.mClubLayout.setVisibility(View.VISIBLE);
            holder.mClubLayoutBg.setBackgroundResource(R.drawable.fensituan_tuanzhang);
            holder.mClubLevel.setText("");
            holder.mClubName.setText(item.getIn_club_name());
        } else {
            // Any value besides null, empty and "∞" must be an integer string.
            if (!TextUtils.isEmpty(in_club_level) && Integer.valueOf(in_club_level) != 0) {
                holder.mClubLayout.setVisibility(View.VISIBLE);
                holder.mClubLayoutBg.setBackgroundResource(ImageRes.getClubLevelRes(in_club_level));
                holder.mClubLevel.setText(in_club_level);
                holder.mClubName.setText(item.getIn_club_name());
            } else {
                holder.mClubLayout.setVisibility(View.GONE);
            }
        }
        // Noble level n > 0 shows imageNoble[n - 1], so level 1 uses index 0. Unlike the levels
        // above, this index is not clamped, so n must not exceed the array length.
        if (!TextUtils.isEmpty(item.getNoble_level()) && Integer.valueOf(item.getNoble_level()) > 0) {
            holder.mNoble.setVisibility(View.VISIBLE);
            holder.mNoble.setImageResource(ImageRes.imageNoble[Integer.valueOf(item.getNoble_level()) - 1]);
        } else {
            holder.mNoble.setVisibility(View.GONE);
        }

        // Listeners are reassigned on every bind so a recycled row acts on its current user. The
        // room id goes through Long.valueOf and back to text, so "007" is passed as "7". The
        // covers are stored on the shared RoomController instance before startVoiceRoom is called.
        holder.mLivingLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RoomController.getInstance().setRoom_cover(item.getRoom_cover());
                RoomController.getInstance().setRoom_enter_cover(item.getRoom_enter_cover());
                //进入语音房间。参数1：Context对象。参数2：房间ID
                RoomController.getInstance().startVoiceRoom(context, String.valueOf(Long.valueOf(item.getIn_room())));
            }
        });

        holder.mClick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the room_id captured at bind time with the same test that chose the button
                // styling, so the action matches the label shown.
                if (!TextUtils.isEmpty(room_id) && Integer.valueOf(room_id) != 0) {
                    RoomController.getInstance().setRoom_cover(item.getRoom_cover());
                    RoomController.getInstance().setRoom_enter_cover(item.getRoom_enter_cover());
                    //进入语音房间。参数1：Context对象。参数2：房间ID
                    RoomController.getInstance().startVoiceRoom(context, String.valueOf(Long.valueOf(item.getIn_room())));
                } else {
                    // Outside a room the button opens a chat, passing the uid as text along with
                    // the nickname and avatar.
                    ChatActivity.navToChat(context, String.valueOf(item.getUid()), item.getNickname(), item.getAvatar());
                }
            }
        });

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, HomepageActivity.class);
                // The user id is sent under the "uid" extra key, and the receiving screen must
                // read that same key.
                intent.putExtra("uid", item.getUid());
                context.startActivity(intent);
            }
        });

        // A null or empty distance shows only the last-online text. Otherwise both are joined with
        // a middle dot: "2km" and "online" give "2km·online".
        if (TextUtils.isEmpty(item.getDistance_text())) {
            holder.mLlastOnline.setText(item.getLast_online_at_text());
        } else {
            holder.mLlastOnline.setText(item.getDistance_text() + "·" + item.getLast_online_at_text());
        }
    }

    @Override
    public int getItemCount() {
        // Counts the backing list, so it stays in step with the ranges announced by addAll and
        // clear.
        return mDatas.size();
    }

    /**
     * Non-static inner class, so each holder keeps a reference to the adapter.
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
        private ImageView mLevel;
        private ImageView mLiveLevel;
        private ImageView mNoble;

        private RelativeLayout mClubLayout;
        private RelativeLayout mClubLayoutBg;
        private TextView mClubName;
        private TextView mClubLevel;
        private TextView mClick;
        private View mClickBg;


        /**
         * Looks up each child once per holder so binding avoids repeated findViewById calls. Every
         * id must exist in item_fans with the cast type, or the cast throws or a null field makes
         * binding throw.
         */
        public ViewHolder(View itemView) {
            super(itemView);
            mAvatar = (SimpleDraweeView) itemView.findViewById(R.id.item_avatar);
            mLivingAvatar = (SimpleDraweeView) itemView.findViewById(R.id.item_fav_avatar_living_avatar);
            mNickname = (TextView) itemView.findViewById(R.id.item_nickname);
            mSign = (TextView) itemView.findViewById(R.id.item_sign);
            mLlastOnline = (TextView) itemView.findViewById(R.id.item_last_online);
            mLivingLayout = (RelativeLayout) itemView.findViewById(R.id.item_fav_avatar_is_living);
            mLivingText = (TextView) itemView.findViewById(R.id.item_fav_avatar_living_text);

            mSexLayout = (LinearLayout) itemView.findViewById(R.id.item_sex_layout);
            mSex = (ImageView) itemView.findViewById(R.id.item_sex);
            mAge = (TextView) itemView.findViewById(R.id.item_age);
            mLevel = (ImageView) itemView.findViewById(R.id.item_level);
            mLiveLevel = (ImageView) itemView.findViewById(R.id.item_user_live_level);
            mNoble = (ImageView) itemView.findViewById(R.id.item_noble);

            mClubLayout = (RelativeLayout) itemView.findViewById(R.id.item_club_level_layout);
            mClubLayoutBg = (RelativeLayout) itemView.findViewById(R.id.item_club_level_bg);
            mClubName = (TextView) itemView.findViewById(R.id.item_club_level_name);
            mClubLevel = (TextView) itemView.findViewById(R.id.item_club_level);
            mClick = (TextView) itemView.findViewById(R.id.item_click);
            mClickBg = itemView.findViewById(R.id.item_click_bg);
        }
    }

}
