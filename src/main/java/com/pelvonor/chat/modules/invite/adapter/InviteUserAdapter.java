/*
 * Binds an appendable list of User records to RecyclerView rows inflated from item_invite. Callers
 * fill the list with clear and addAll. onCreateViewHolder looks up the child views once in
 * ViewHolder, and onBindViewHolder fills them from one User. A row shows an in-room look when its
 * in_room value is non-zero and a plain look otherwise. Clicks open that room, a chat, or the
 * user's homepage through the constructor's Context.
 */
package com.pelvonor.chat.modules.invite.adapter;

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

public class InviteUserAdapter extends RecyclerView.Adapter<InviteUserAdapter.ViewHolder> {

    /**
     * Rows are read from here by position; it changes only through clear and addAll, each of which
     * sends the matching change notice.
     */
    private List<User> mDatas = new ArrayList<>();
    /**
     * Used for resources while binding and as the Context for starting the room, chat and homepage
     * screens.
     */
    private Context context;

    public InviteUserAdapter(Context context) {
        this.context = context;
    }

    /**
     * A full redraw is requested because no earlier position survives.
     */
    public void clear() {
        mDatas.clear();
        notifyDataSetChanged();
    }


    /**
     * New users go after the current ones and only their range is reported: 6 rows plus 4 new
     * gives notifyItemRangeInserted(6, 4). An empty list makes addAll return false and skips the
     * notice; a null list throws.
     */
    public void addAll(List<User> datas) {
        int size = mDatas.size();
        if (mDatas.addAll(datas)) {
            notifyItemRangeInserted(size, datas.size());
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView attaches the row itself.
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_invite, parent, false));
    }


    /**
     * A recycled holder still shows its previous user, so every view is set on each branch below,
     * both visibility and content.
     */
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final User item = mDatas.get(position);
        holder.mNickname.setText(item.getNickname());

        holder.mSign.setText(item.getSign());
        final String room_id = item.getIn_room();
        final String is_live = item.getIs_live();
        // An in_room that is neither empty nor "0" hides the plain avatar and shows the living
        // avatar with a status line. Integer.valueOf throws NumberFormatException on non-numeric
        // text, so the value must be empty or a whole number.
        if (!TextUtils.isEmpty(room_id) && Integer.valueOf(room_id) != 0) {
            holder.mAvatar.setVisibility(View.GONE);
            holder.mLivingLayout.setVisibility(View.VISIBLE);
            holder.mLivingAvatar.setImageURI(OtherUtils.getFileUrl(item.getAvatar()));
            // A non-zero is_live shows rank_item_living; an empty or zero value shows
            // rank_item_rooming.
            if (!TextUtils.isEmpty(is_live) && Integer.valueOf(is_live) != 0) {
                holder.mLivingText.setText(context.getResources().getString(R.string.rank_item_living));
            } else {
                holder.mLivingText.setText(context.getResources().getString(R.string.rank_item_rooming));
            }

            // The filled button with white room_enter_in text matches its click below, which
            // enters the room.
            holder.mClickBg.setVisibility(View.VISIBLE);
            holder.mClick.setBackgroundResource(R.drawable.shape_2_gradient_red);
            holder.mClick.setTextColor(context.getResources().getColor(R.color.white));
            holder.mClick.setText(context.getResources().getString(R.string.room_enter_in));
        } else {
            // Plain rows hide the living block and button background and use the outlined
            // room_msg_chat_list button, whose click opens a chat.
            holder.mAvatar.setVisibility(View.VISIBLE);
            holder.mAvatar.setImageURI(OtherUtils.getFileUrl(item.getAvatar()));
            holder.mLivingLayout.setVisibility(View.GONE);
            holder.mClickBg.setVisibility(View.GONE);
            holder.mClick.setBackgroundResource(R.drawable.shape_radius_2_stroke05_ff5c50);
            holder.mClick.setTextColor(context.getResources().getColor(R.color.mainColor));
            holder.mClick.setText(context.getResources().getString(R.string.room_msg_chat_list));
        }


        // Only gender 2 selects the nv pair; any other value, 0 included, uses the nan pair.
        if (item.getGender() == 2) {
            holder.mSexLayout.setBackgroundResource(R.drawable.nv_bg);
            holder.mSex.setBackgroundResource(R.drawable.nv);
        } else {
            holder.mSexLayout.setBackgroundResource(R.drawable.nan_bg);
            holder.mSex.setBackgroundResource(R.drawable.nan);
        }
        holder.mAge.setText(String.valueOf(item.getAge()));
        int live_level = item.getLive_level();
        int wealth_level = item.getWealth_level();
        // Each level is clamped to the last index of its table, so with 20 entries level 25 shows
        // index 19. Level 0 reads entry 0 but is hidden just below.
        int wealthIndex = Math.min(wealth_level, ImageRes.imageWealthRes.length - 1);
        int imageRes = ImageRes.imageWealthRes[wealthIndex];
        holder.mLevel.setImageResource(imageRes);
        int liveIndex = Math.min(live_level, ImageRes.imageLiveLevelRes.length - 1);
        int liveRes = ImageRes.imageLiveLevelRes[liveIndex];
        holder.mLiveLevel.setImageResource(liveRes);
        holder.mLiveLevel.setVisibility(live_level == 0 ? View.GONE : View.VISIBLE);
        holder.mLevel.setVisibility(wealth_level == 0 ? View.GONE : View.VISIBLE);

        String in_club_level = item.getIn_club_level();
        // "∞" must be matched before the numeric branch, where Integer.valueOf would throw on it;
        // it shows the fensituan_tuanzhang background and no level number.
        if (in_club_level != null && "∞".equals(in_club_level)) {
            holder.mClubLayout.setVisibility(View.VISIBLE);
            holder.mClubLayoutBg.setBackgroundResource(R.drawable.fensituan_tuanzhang);
            holder.mClubLevel.setText("");
            holder.mClubName.setText(item.getIn_club_name());
        } else if (!TextUtils.isEmpty(in_club_level) && Integer.valueOf(in_club_level) != 0) {
            holder.mClubLayout.setVisibility(View.VISIBLE);
            int imageClubLevelRes = ImageRes.getClubLevelRes(in_club_level);
            holder.mClubLayoutBg.setBackgroundResource(imageClubLevelRes);
            holder.mClubLevel.setText(in_club_level);
            holder.mClubName.setText(item.getIn_club_name());
        } else holder.mClubLayout.setVisibility(View.GONE);

        // Level N reads imageNoble[N-1], so level 1 is the first image; empty, zero or negative
        // values hide the badge.
        if (!TextUtils.isEmpty(item.getNoble_level()) && Integer.valueOf(item.getNoble_level()) > 0) {
            holder.mNoble.setVisibility(View.VISIBLE);
            holder.mNoble.setImageResource(ImageRes.imageNoble[Integer.valueOf(item.getNoble_level()) - 1]);
        } else {
            holder.mNoble.setVisibility(View.GONE);
        }

        // Set on every bind so the handler captures this row's user rather than one bound earlier
        // to the recycled holder. The covers go to the shared RoomController first, then
        // startVoiceRoom receives the id normalized by Long.valueOf, turning "012" into "12".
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
                // Uses the room_id captured at bind time, so the action matches the button label
                // drawn for this row: enter the room, or open a chat with the uid as text plus the
                // nickname and avatar.
                if (!TextUtils.isEmpty(room_id) && Integer.valueOf(room_id) != 0) {
                    RoomController.getInstance().setRoom_cover(item.getRoom_cover());
                    RoomController.getInstance().setRoom_enter_cover(item.getRoom_enter_cover());
                    RoomController.getInstance().startVoiceRoom(context, String.valueOf(Long.valueOf(item.getIn_room())));
                } else {
                    ChatActivity.navToChat(context, String.valueOf(item.getUid()), item.getNickname(), item.getAvatar());
                }
            }
        });

        // Tapping the row outside the buttons opens HomepageActivity, passing the uid as the "uid"
        // extra.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, HomepageActivity.class);
                intent.putExtra("uid", item.getUid());
                context.startActivity(intent);
            }
        });

        // The distance, when present, is put before the last-online text with a middle dot between
        // them.
        if (TextUtils.isEmpty(item.getDistance_text())) {
            holder.mLlastOnline.setText(item.getLast_online_at_text());
        } else {
            holder.mLlastOnline.setText(item.getDistance_text() + "·" + item.getLast_online_at_text());
        }
    }


    @Override
    public int getItemCount() {
        return mDatas == null ? 0 : mDatas.size();
    }

    /**
     * Caches each child view when the row is created; all ids must exist in item_invite, as
     * findViewById returns null for missing ones.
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
