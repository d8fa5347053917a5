/*
 * Shows users from a share reward response, each with avatar, nickname, text, a gender and age
 * badge, a wealth level icon and reward text. When a row's in_room value is present and non-zero,
 * the plain avatar is swapped for a living layout. Tapping that layout opens the voice room
 * through RoomController and dismisses the VoiceRoomShareDialog given at construction. addAll
 * appends and clear empties, and both notify the RecyclerView.
 */
package com.pelvonor.chat.modules.chatroom.adapter;

import android.content.Context;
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
import com.pelvonor.chat.model.RewardForShare;
import com.pelvonor.chat.modules.chatroom.widget.dialog.VoiceRoomShareDialog;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.pelvonor.chat.utils.OtherUtils;
import com.quezhao.huakui.R;

import java.util.ArrayList;
import java.util.List;

public class RoomShareAdapter extends RecyclerView.Adapter<RoomShareAdapter.ViewHolder> {

    private List<RewardForShare.RewardListForShareBean.DataBean> mDatas = new ArrayList<>();
    private Context context;
    private VoiceRoomShareDialog mDialog;

    public RoomShareAdapter(Context context, VoiceRoomShareDialog dialog) {
        this.context = context;
        mDialog = dialog;
    }

    /**
     * Appends after the last row and notifies only the new range. An empty list makes addAll
     * return false, so nothing is sent. For example, 10 rows plus 5 new ones announces positions
     * 10 to 14.
     */
    public void addAll(List<RewardForShare.RewardListForShareBean.DataBean> list) {
        int lastIndex = mDatas.size();
        if (mDatas.addAll(list)) {
            notifyItemRangeInserted(lastIndex, list.size());
        }
    }

    public void clear() {
        if (mDatas != null) {
            mDatas.clear();
        }
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(
                LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_room_share, parent, false)
        );
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final RewardForShare.RewardListForShareBean.DataBean item = mDatas.get(position);

        holder.mNickname.setText(item.getNickname());
        holder.mSign.setText(item.getText());


        String in_room = item.getIn_room();
        String is_live = item.getIs_live();
        // in_room and is_live arrive as strings. Null or empty counts as zero here, and any other
        // value must parse as an int, or Integer.valueOf throws NumberFormatException while
        // binding. For example, "0" shows the plain avatar and "1234" the living layout.
        if (TextUtils.isEmpty(in_room) || Integer.valueOf(in_room) == 0) {
            holder.mAvatar.setVisibility(View.VISIBLE);
            holder.mAvatar.setImageURI(OtherUtils.getFileUrl(item.getAvatar()));
            holder.mLivingLayout.setVisibility(View.GONE);

        } else {
            holder.mAvatar.setVisibility(View.GONE);

            holder.mLivingLayout.setVisibility(View.VISIBLE);

            holder.mLivingAvatar.setImageURI(OtherUtils.getFileUrl(item.getAvatar()));
            // For a row inside a room, is_live picks the label: zero or empty gives
            // rank_item_rooming, and anything else gives rank_item_living.
            if (TextUtils.isEmpty(is_live) || Integer.valueOf(is_live) == 0) {
                holder.mLivingText.setText(context.getResources().getString(R.string.rank_item_rooming));
            } else {
                holder.mLivingText.setText(context.getResources().getString(R.string.rank_item_living));
            }

        }

        // Gender 2 takes the nv drawables, and every other value, including 0, takes the nan
        // drawables.
        if (item.getGender() == 2) {
            holder.mSexLayout.setBackgroundResource(R.drawable.nv_bg);
            holder.mSex.setBackgroundResource(R.drawable.nv);
        } else {
            holder.mSexLayout.setBackgroundResource(R.drawable.nan_bg);
            holder.mSex.setBackgroundResource(R.drawable.nan);
        }
        holder.mAge.setText(String.valueOf(item.getAge()));

        int wealth_level = item.getWealth_level();
        // Levels past the end of ImageRes.imageWealthRes are clamped to its last entry, so level 9
        // with a 6-entry array uses index 5. Level 0 still picks index 0, but the view is then
        // hidden.
        int wealthRes = ImageRes.imageWealthRes[Math.min(wealth_level, ImageRes.imageWealthRes.length - 1)];
        holder.mLevel.setImageResource(wealthRes);
        holder.mLevel.setVisibility(wealth_level == 0 ? View.GONE : View.VISIBLE);

        // The listener is set on every row, but the layout is GONE for rows not in a room, so only
        // in-room rows can fire it.
        holder.mLivingLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // in_room is parsed as a long and printed back, which drops leading zeros: "0042"
                // becomes "42".
                RoomController.getInstance().startVoiceRoom(context, String.valueOf(Long.valueOf(item.getIn_room())));

                // The dialog is dismissed after the room is started. With a null dialog, only the
                // room is started.
                if (mDialog != null) {
                    mDialog.dismiss();
                }
            }
        });
        holder.mMoney.setText(item.getReward_text());
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private SimpleDraweeView mAvatar;
        private TextView mNickname;
        private TextView mSign;
        private RelativeLayout mLivingLayout;
        private SimpleDraweeView mLivingAvatar;
        private TextView mLivingText;

        private LinearLayout mSexLayout;
        private ImageView mSex;
        private TextView mAge;
        private ImageView mLevel;
        private TextView mMoney;

        public ViewHolder(View view) {
            super(view);
            mAvatar = (SimpleDraweeView) view.findViewById(R.id.item_avatar);
            mLivingAvatar = (SimpleDraweeView) view.findViewById(R.id.item_fav_avatar_living_avatar);
            mNickname = (TextView) view.findViewById(R.id.item_nickname);
            mSign = (TextView) view.findViewById(R.id.item_sign);
            mMoney = (TextView) view.findViewById(R.id.item_money);
            mLivingLayout = (RelativeLayout) view.findViewById(R.id.item_fav_avatar_is_living);
            mLivingText = (TextView) view.findViewById(R.id.item_fav_avatar_living_text);
            mSexLayout = (LinearLayout) view.findViewById(R.id.item_sex_layout);
            mSex = (ImageView) view.findViewById(R.id.item_sex);
            mAge = (TextView) view.findViewById(R.id.item_age);
            mLevel = (ImageView) view.findViewById(R.id.item_level);
        }
    }
}
