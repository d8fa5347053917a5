/*
 * Binds speaker-history entries into RecyclerView rows, each showing the sender's avatar,
 * nickname, message text, gender and age, wealth level, noble and fan-club badges. Every field
 * comes from the entry's nested user. A sender in a room gets the live avatar frame, labeled by
 * is_live. Tapping the frame enters that room, unless RoomController already holds it, and then
 * dismisses the owning RoomHornHistoryLayout. Tapping elsewhere opens the sender's homepage.
 */
package com.pelvonor.chat.modules.chatroom.adapter;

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
import com.pelvonor.chat.model.SpeakerList;
import com.pelvonor.chat.modules.chatroom.widget.RoomHornHistoryLayout;
import com.pelvonor.chat.modules.homepage.HomepageActivity;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.chat.utils.ToastUtils;
import com.quezhao.huakui.R;

import java.util.ArrayList;
import java.util.List;

public class RoomHornHistoryAdapter extends RecyclerView.Adapter<RoomHornHistoryAdapter.ViewHolder> {
    private Context context;

    /**
     * Backing list, changed only by addAll and clear; adapter positions index into it.
     */
    private List<SpeakerList.SpeakerListBean> mDatas = new ArrayList<>();

    /**
     * Dialog layout hosting this list; closed after entering another room, and may be null.
     */
    private RoomHornHistoryLayout mRoomHornHistoryLayout;

    public RoomHornHistoryAdapter(Context context,RoomHornHistoryLayout mRoomHornHistoryLayout) {
        this.context = context;
        this.mRoomHornHistoryLayout =mRoomHornHistoryLayout;
    }

    /**
     * Appends and notifies only the new range: 4 rows plus 6 entries report 6 inserted from
     * position 4. An empty list returns false and sends no notification; datas must not be null.
     */
    public void addAll(List<SpeakerList.SpeakerListBean> datas) {
        final int oldItemCount = mDatas.size();
        boolean b = mDatas.addAll(datas);
        if (b) {
            notifyItemRangeInserted(oldItemCount, datas.size());
        }
    }

    /**
     * Drops every entry and redraws with a full change notification.
     */
    public void clear() {
        if (mDatas != null) {
            mDatas.clear();
        }
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_room_horn_history, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // Each entry must carry a non-null user, since every value below is read through
        // getUser().
        final SpeakerList.SpeakerListBean item = mDatas.get(position);

        holder.mNickname.setText(item.getUser().getNickname());
        holder.mText.setText(item.getContent());

        String room_id = item.getUser().getIn_room();
        String is_live = item.getUser().getIs_live();

        // An empty or "0" in_room shows the plain avatar; otherwise the live frame shows the same
        // avatar. Both branches set both views' visibility because recycled holders keep the
        // previous row's state.
        if (TextUtils.isEmpty(room_id) || Integer.valueOf(room_id) == 0) {
            holder.mAvatar.setVisibility(View.VISIBLE);
            holder.mAvatar.setImageURI(OtherUtils.getFileUrl(item.getUser().getAvatar()));
            holder.mLivingLayout.setVisibility(View.GONE);
        } else {
            holder.mAvatar.setVisibility(View.GONE);
            holder.mLivingLayout.setVisibility(View.VISIBLE);
            holder.mLivingAvatar.setImageURI(OtherUtils.getFileUrl(item.getUser().getAvatar()));
            // An empty or "0" is_live reads as in-room; any other number reads as live.
            if (TextUtils.isEmpty(is_live) || Integer.valueOf(is_live) == 0) {
                holder.mLivingText.setText(context.getResources().getString(R.string.rank_item_rooming));
            } else {
                holder.mLivingText.setText(context.getResources().getString(R.string.rank_item_living));
            }
        }

        // Gender 2 uses the nv drawables; any other value uses nan.
        if (item.getUser().getGender() == 2) {
            holder.mSexLayout.setBackgroundResource(R.drawable.nv_bg);
            holder.mSex.setBackgroundResource(R.drawable.nv);
        } else {
            holder.mSexLayout.setBackgroundResource(R.drawable.nan_bg);
            holder.mSex.setBackgroundResource(R.drawable.nan);
        }
        holder.mAge.setText(String.valueOf(item.getUser().getAge()));

        // Wealth levels past the table's end are clamped to its last image. This badge's
        // visibility is never changed, so level 0 shows index 0's image.
        int wealth_level = item.getUser().getWealth_level();
        int levelId = ImageRes.imageWealthRes[Math.min(wealth_level, ImageRes.imageWealthRes.length - 1)];
        holder.mLevel.setImageResource(levelId);

        // Noble levels count from 1: level n uses imageNoble[n-1]. An empty or non-positive level
        // hides the badge.
        if (!TextUtils.isEmpty(item.getUser().getNoble_level()) && Integer.valueOf(item.getUser().getNoble_level()) > 0) {
            holder.mNoble.setVisibility(View.VISIBLE);
            holder.mNoble.setImageResource(ImageRes.imageNoble[Integer.valueOf(item.getUser().getNoble_level())-1]);
        } else {
            holder.mNoble.setVisibility(View.GONE);
        }

        String in_club_level = item.getUser().getIn_club_level();
        // Calling equals on the literal also accepts a null level, which then fails the empty
        // check and hides the badge. The "∞" case must come before the numeric branch because
        // Integer.valueOf cannot parse it.
        if ("∞".equals(in_club_level)) {
            holder.mClubLayout.setVisibility(View.VISIBLE);
            holder.mClubLayoutBg.setBackgroundResource(R.drawable.fensituan_tuanzhang);
            holder.mClubLevel.setText("");
            holder.mClubName.setText(item.getUser().getIn_club_name());
        } else if (!TextUtils.isEmpty(in_club_level) && Integer.valueOf(in_club_level) != 0) {
            holder.mClubLayout.setVisibility(View.VISIBLE);
            holder.mClubLayoutBg.setBackgroundResource(ImageRes.getClubLevelRes(in_club_level));
            holder.mClubLevel.setText(in_club_level);
            holder.mClubName.setText(item.getUser().getIn_club_name());
        } else {
            holder.mClubLayout.setVisibility(View.GONE);
        }

        // Compares the sender's room id string with the room RoomController currently holds. A
        // match only shows the in-room toast. Otherwise it starts that room without setting any
        // cover images first, then dismisses the history dialog when a layout was given.
        holder.mLivingLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (item.getUser().getIn_room().equals(RoomController.getInstance().getRoomManager().getRoomId())){
                            ToastUtils.getInstance().showToast(context,context.getResources().getString(R.string.rank_item_rooming));
                        }else{
                            RoomController.getInstance().startVoiceRoom(context, item.getUser().getIn_room());
                            if (mRoomHornHistoryLayout != null) {
                                mRoomHornHistoryLayout.dismissDialog();
                            }
                        }
                    }
                });

        // The homepage uid comes from the user's getId.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, HomepageActivity.class);
                intent.putExtra("uid", item.getUser().getId());
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    /**
     * Looks up each row's child views once at inflation, so onBindViewHolder only sets values.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private SimpleDraweeView mAvatar; //头像
        private SimpleDraweeView mLivingAvatar; //直播头像

        private TextView mNickname; //昵称
        private TextView mText; //内容

        private RelativeLayout mLivingLayout;
        private TextView mLivingText;

        private LinearLayout mSexLayout;
        private ImageView mSex; //性别
        private TextView mAge; //年龄
        private ImageView mLevel; //等级
        private ImageView mNoble; //贵族

        private RelativeLayout mClubLayout; //粉丝团
        private RelativeLayout mClubLayoutBg; //粉丝团背景
        private TextView mClubName; //粉丝团名字
        private TextView mClubLevel; //粉丝团等级


        public ViewHolder(View itemView) {
            super(itemView);
            mAvatar = (SimpleDraweeView) itemView.findViewById(R.id.item_avatar);
            mLivingAvatar = (SimpleDraweeView) itemView.findViewById(R.id.item_fav_avatar_living_avatar);
            mNickname = (TextView) itemView.findViewById(R.id.item_nickname);
            mText = (TextView) itemView.findViewById(R.id.item_text);
            mLivingLayout = (RelativeLayout) itemView.findViewById(R.id.item_fav_avatar_is_living);
            mLivingText = (TextView) itemView.findViewById(R.id.item_fav_avatar_living_text);
            mSexLayout = (LinearLayout) itemView.findViewById(R.id.item_sex_layout);
            mSex = (ImageView) itemView.findViewById(R.id.item_sex);
            mAge = (TextView) itemView.findViewById(R.id.item_age);
            mLevel = (ImageView) itemView.findViewById(R.id.item_level);
            mNoble = (ImageView) itemView.findViewById(R.id.item_noble);
            mClubLayout = (RelativeLayout) itemView.findViewById(R.id.item_club_level_layout);
            mClubLayoutBg = (RelativeLayout) itemView.findViewById(R.id.item_club_level_bg);
            mClubName = (TextView) itemView.findViewById(R.id.item_club_level_name);
            mClubLevel = (TextView) itemView.findViewById(R.id.item_club_level);
        }
    }
}
