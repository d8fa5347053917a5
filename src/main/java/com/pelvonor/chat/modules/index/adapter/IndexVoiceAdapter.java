/*
 * Binds a list of VoiceRoom records into rows of a voice-room list, each showing the room title,
 * owner badges, online count, tag chips and a zone label. It is filled through clear and addAll
 * and bound by RecyclerView in the same way as the nearby list. Tapping a row stores the room
 * covers on the RoomController singleton, starts the room with its lock flag, and dismisses the
 * optional zone-choice fragment when one was passed in.
 */
package com.pelvonor.chat.modules.index.adapter;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvonor.chat.config.preference.ImageRes;
import com.pelvonor.chat.customview.flowlayout.FlowLayout;
import com.pelvonor.chat.model.VoiceRoom;
import com.pelvonor.chat.modules.chatroom.fragment.VoiceRoomZoneChoiceFragment;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.pelvonor.chat.utils.OtherUtils;
import com.quezhao.huakui.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class IndexVoiceAdapter extends RecyclerView.Adapter<IndexVoiceAdapter.ViewHolder> {

    private List<VoiceRoom> mDatas = new ArrayList<>();
    private Context context;
    /**
     * Set only by the two-argument constructor. When present it is dismissed after a room is
     * started, and with the one-argument constructor it stays null.
     */
    private VoiceRoomZoneChoiceFragment mFragment;

    public IndexVoiceAdapter(Context context) {
        this.context = context;
    }

    public IndexVoiceAdapter(Context context, VoiceRoomZoneChoiceFragment fragment) {
        this.context = context;
        mFragment = fragment;
    }

    public void clear() {
        if (mDatas != null)
            mDatas.clear();
        notifyDataSetChanged();
    }

    /**
     * Skips rooms already present by equals, and reports only the range actually appended. Nothing
     * is reported if every room was a duplicate.
     */
    public void addAll(List<VoiceRoom> newList) {
        int startIndex = mDatas.size();
        for (VoiceRoom bean : newList) {
            if (!mDatas.contains(bean)) {
                mDatas.add(bean);
            }
        }
        if (startIndex != mDatas.size()) {
            notifyItemRangeInserted(startIndex, Math.abs(mDatas.size() - startIndex));
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_index_voice, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final VoiceRoom item = mDatas.get(position);
        holder.mNickname.setText(item.getRoom_title());
        holder.mSign.setText(item.getSign());
        // Only the exact string "1" counts as locked. Any other value, including null, hides the
        // lock icon.
        holder.mLock.setVisibility("1".equals(item.getRoom_lock()) ? View.VISIBLE : View.GONE);
        OtherUtils.glideLoadRoundRadiusImage(item.getAvatar(), holder.mAvatar, context, OtherUtils.dpToPx(2));
        holder.mOnlineCount.setText(item.getOnline_count());

        if (item.getGender() == 2) {
            holder.mSexLayout.setBackgroundResource(R.drawable.nv_bg);
            holder.mSex.setBackgroundResource(R.drawable.nv);
        } else {
            holder.mSexLayout.setBackgroundResource(R.drawable.nan_bg);
            holder.mSex.setBackgroundResource(R.drawable.nan);
        }
        holder.mAge.setText(String.valueOf(item.getAge()));

        int liveLevel = item.getLive_level();
        int userLiveLevel = item.getWealth_level();

        int imageUserLever = ImageRes.imageWealthRes[Math.min(userLiveLevel, ImageRes.imageWealthRes.length - 1)];
        holder.mLevel.setImageResource(imageUserLever);

        int imageLiveLever = ImageRes.imageLiveLevelRes[Math.min(liveLevel, ImageRes.imageLiveLevelRes.length - 1)];
        holder.mLiveLevel.setImageResource(imageLiveLever);
        // A level of 0 hides its icon. Any other level shows the icon chosen above, clamped to the
        // last entry in the array.
        holder.mLiveLevel.setVisibility(liveLevel == 0 ? View.GONE : View.VISIBLE);
        holder.mLevel.setVisibility(userLiveLevel == 0 ? View.GONE : View.VISIBLE);

        String userclubLevel = item.getIn_club_level();
        // "∞" is checked before Integer.valueOf, which cannot parse it. A null, empty or "0" level
        // hides the club badge.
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

        if (!TextUtils.isEmpty(item.getNoble_level()) && Integer.valueOf(item.getNoble_level()) > 0) {
            holder.mNoble.setVisibility(View.VISIBLE);
            // Noble level n (1 or more) uses imageNoble[n - 1].
            holder.mNoble.setImageResource(ImageRes.imageNoble[Integer.valueOf(item.getNoble_level()) - 1]);
        } else {
            holder.mNoble.setVisibility(View.GONE);
        }

        // The tag container belongs to a recycled holder, so chips from the previous room are
        // removed before new ones are added.
        holder.mTips.removeAllViews();
        if (item.getTips() != null && item.getTips().size() != 0) {
            holder.mTips.setVisibility(View.VISIBLE);
            for (String tips : item.getTips()) {
                // Each tag is inflated into its own TextView without being attached at once, then
                // added to the flow layout after it is styled.
                TextView mFlowTips = (TextView) LayoutInflater.from(context).inflate(R.layout.voice_flow_tips_layout, holder.mTips, false);
                // Backgrounds are picked at random on every bind, so one room's chips can change
                // colour when it scrolls back into view.
                int position2 = new Random().nextInt(ImageRes.imageVoiceTips.length);
                mFlowTips.setBackgroundResource(ImageRes.imageVoiceTips[position2]);
                mFlowTips.setText(tips);
                holder.mTips.addView(mFlowTips);
            }
        } else {
            holder.mTips.setVisibility(View.GONE);
        }

        // The zone chip is shown only when zone info exists and has a non-empty name. Its
        // background colour is also re-picked at random on each bind.
        if (item.getVoice_zone_info() != null) {
            if (!TextUtils.isEmpty(item.getVoice_zone_info().getZone_name())) {
                holder.mZone.setVisibility(View.VISIBLE);
                int color = new Random().nextInt(ImageRes.indexZoneColor.length);
                holder.mZone.setBackgroundResource(ImageRes.indexZoneColor[color]);
                holder.mZone.setText(item.getVoice_zone_info().getZone_name());
            } else {
                holder.mZone.setVisibility(View.GONE);
            }
        } else {
            holder.mZone.setVisibility(View.GONE);
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                RoomController.getInstance().setRoom_cover(item.getRoom_cover());
                RoomController.getInstance().setRoom_enter_cover(item.getRoom_enter_cover());
                // The room is opened by the owner's uid, and the lock flag uses the same "1" test
                // as the lock icon.
                RoomController.getInstance().startVoiceRoom(context, item.getUid(), "1".equals(item.getRoom_lock()));
                if (mFragment != null)
                    mFragment.dismiss();
            }
        });
    }

    @Override
    public int getItemCount() {
        return mDatas != null ? mDatas.size() : 0;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private ImageView mAvatar;
        private ImageView mLock;
        private SimpleDraweeView mAni;
        private ImageView mLevel;
        private ImageView mLiveLevel;
        private LinearLayout mSexLayout;
        private ImageView mSex;
        private TextView mAge;
        private TextView mNickname;
        private TextView mSign;
        private ImageView mNoble;
        private RelativeLayout mClubLayout;
        private RelativeLayout mClubLayoutBg;
        private TextView mClubName;
        private TextView mClubLevel;
        private TextView mOnlineCount;
        private FlowLayout mTips;
        private TextView mZone;

        public ViewHolder(View itemView) {
            super(itemView);

            mAvatar = itemView.findViewById(R.id.item_avatar);
            mLock = itemView.findViewById(R.id.item_lock);
            mAni = itemView.findViewById(R.id.item_ani);
            mLevel = itemView.findViewById(R.id.item_level);
            mLiveLevel = itemView.findViewById(R.id.item_user_live_level);
            mSexLayout = itemView.findViewById(R.id.item_sex_layout);
            mSex = itemView.findViewById(R.id.item_sex);
            mAge = itemView.findViewById(R.id.item_age);
            mNickname = itemView.findViewById(R.id.item_nickname);
            mSign = itemView.findViewById(R.id.item_sign);
            mNoble = itemView.findViewById(R.id.item_noble);
            mClubLayout = itemView.findViewById(R.id.item_club_level_layout);
            mClubLayoutBg = itemView.findViewById(R.id.item_club_level_bg);
            mClubName = itemView.findViewById(R.id.item_club_level_name);
            mClubLevel = itemView.findViewById(R.id.item_club_level);
            mOnlineCount = itemView.findViewById(R.id.item_online_count);
            mTips = itemView.findViewById(R.id.item_tips);
            mZone = itemView.findViewById(R.id.tv_zone);


            // Builds a res: URI from the drawable's resource id so Fresco can load and autoplay
            // the animated online indicator. This is set once per holder, not on each bind, and
            // the old controller is passed in so Fresco can reuse it.
            Uri uri = new Uri.Builder().scheme("res").path(String.valueOf(R.drawable.online)).build();
            DraweeController draweeController = Fresco.newDraweeControllerBuilder().setUri(uri).setAutoPlayAnimations(true).setOldController(mAni.getController()).build();
            mAni.setController(draweeController);
        }
    }
}
