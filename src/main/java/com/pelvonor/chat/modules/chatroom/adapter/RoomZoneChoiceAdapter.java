/*
 * Shows users' rooms in a three-column grid with nickname, gender and age, view count, live level
 * and a PK badge. Pages are merged through addAll, which skips users already present. A row click
 * asks for confirmation in a popup; on yes, RoomController stores the room cover and starts the
 * voice room, and then the owning fragment is dismissed. Each row holds three square cover views
 * and shows only the one for its column.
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
import com.pelvonor.chat.common.util.ScreenUtil;
import com.pelvonor.chat.config.preference.ImageRes;
import com.pelvonor.chat.customview.NoDoubleClickListener;
import com.pelvonor.chat.customview.PopConfirmView;
import com.pelvonor.chat.customview.ThinTextView;
import com.pelvonor.chat.model.User;
import com.pelvonor.chat.modules.chatroom.fragment.RoomZoneChoiceFragment;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.pelvonor.chat.utils.OtherUtils;
import com.quezhao.huakui.R;

import java.util.ArrayList;
import java.util.List;

public class RoomZoneChoiceAdapter extends RecyclerView.Adapter<RoomZoneChoiceAdapter.ViewHolder> {

    private Context context;
    private List<User> mDatas = new ArrayList<>();

    /**
     * May be null, in which case the confirm handler starts the room without dismissing anything.
     */
    private RoomZoneChoiceFragment mRoomZoneChoiceFragment;

    public RoomZoneChoiceAdapter(Context context, RoomZoneChoiceFragment mRoomZoneChoiceFragment) {
        this.context = context;
        this.mRoomZoneChoiceFragment = mRoomZoneChoiceFragment;
    }

    public void clear() {
        if (mDatas != null) {
            mDatas.clear();
        }
        notifyDataSetChanged();
    }

    /**
     * Merges a page and skips users the list already holds by User.equals, so a repeated page adds
     * nothing and sends no event. Example: with 12 users held and a page of 10 containing 3
     * duplicates, the list grows to 19 and 7 inserts are notified from position 12.
     */
    public void addAll(List<User> users) {
        int oldSize = mDatas.size();
        // contains is a linear scan, so a merge costs about list size times page size comparisons.
        for (User user : users) {
            if (!mDatas.contains(user)) {
                mDatas.add(user);
            }
        }
        if (oldSize != mDatas.size()) {
            notifyItemRangeInserted(oldSize, Math.abs(mDatas.size() - oldSize));
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_zone_choice, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        final User item = mDatas.get(position);

        if (!TextUtils.isEmpty(item.getNickname())) {
            holder.tv_item_live_nick.setText(item.getNickname());
        } else {
            holder.tv_item_live_nick.setText("");
        }

        // Gender is numeric here. The value 2 picks the second drawable pair; any other value
        // picks the first.
        if (item.getGender() == 2) {
            holder.linear_sex.setBackgroundResource(R.drawable.nv_bg);
            holder.image_sex.setBackgroundResource(R.drawable.nv);
        } else {
            holder.linear_sex.setBackgroundResource(R.drawable.nan_bg);
            holder.image_sex.setBackgroundResource(R.drawable.nan);
        }
        holder.text_age.setText(String.valueOf(item.getAge()));


        //主播观看人数
        if (!TextUtils.isEmpty(item.getView_count())) {
            // view_count is a numeric string, formatted by OtherUtils.formatWNum. An empty count
            // hides the label instead.
            String sViewCount = OtherUtils.formatWNum(Long.parseLong(item.getView_count()));
            holder.tv_item_live_view_count.setText(sViewCount);
            holder.tv_item_live_view_count.setVisibility(View.VISIBLE);
        } else {
            holder.tv_item_live_view_count.setVisibility(View.GONE);
        }


        // position mod 3 picks the column. For example, position 4 gives 1, so only the middle
        // cover is shown and loaded.
        if (position % 3 == 0) {
            holder.mAvatarLeft.setVisibility(View.VISIBLE);
            holder.mAvatarMiddle.setVisibility(View.GONE);
            holder.mAvatarRight.setVisibility(View.GONE);
            holder.mAvatarLeft.setImageURI(OtherUtils.getFileUrl(item.getRoom_cover()));
        } else if (position % 3 == 1) {
            holder.mAvatarLeft.setVisibility(View.GONE);
            holder.mAvatarMiddle.setVisibility(View.VISIBLE);
            holder.mAvatarRight.setVisibility(View.GONE);
            holder.mAvatarMiddle.setImageURI(OtherUtils.getFileUrl(item.getRoom_cover()));
        } else if (position % 3 == 2) {
            holder.mAvatarLeft.setVisibility(View.GONE);
            holder.mAvatarMiddle.setVisibility(View.GONE);
            holder.mAvatarRight.setVisibility(View.VISIBLE);
            holder.mAvatarRight.setImageURI(OtherUtils.getFileUrl(item.getRoom_cover()));
        }

        holder.itemView.setOnClickListener(new NoDoubleClickListener(2000) {
            @Override
            public void onNoDoubleClick(View v) {
                // Nothing starts until the popup's yes button is pressed.
                PopConfirmView.getInstance()
                        .setTitle("进入房间")
                        .setText("确定进入此房间吗？")
                        .setYesClickListener(new NoDoubleClickListener(1000) {
                            @Override
                            public void onNoDoubleClick(View v) {
                                // The cover is handed to RoomController before startVoiceRoom,
                                // which receives the uid as text.
                                RoomController.getInstance().setRoom_cover(item.getRoom_cover());
                                RoomController.getInstance().startVoiceRoom(context, String.valueOf(item.getUid()));
                                // Dismisses the fragment only after the room has been started.
                                if (mRoomZoneChoiceFragment != null) {
                                    mRoomZoneChoiceFragment.dismiss();
                                }
                            }
                        }).show(context);
            }
        });

        // Clamps the live level to the table's last index, so higher levels share the top image.
        int imageLiveLevelRes = ImageRes.imageLiveLevelRes[Math.min(item.getLive_level(), ImageRes.imageLiveLevelRes.length - 1)];
        holder.image_anchor_level.setImageResource(imageLiveLevelRes);

        // Only is_pk equal to 1 shows the PK icon and level; any other value hides both.
        if (item.getIs_pk() == 1){
            holder.mPkImage.setVisibility(View.VISIBLE);
            holder.mPkLevel.setVisibility(View.VISIBLE);
            holder.mPkLevel.setImageResource(ImageRes.getPkLevelRes(item.getPk_level()));
        }else {
            holder.mPkImage.setVisibility(View.GONE);
            holder.mPkLevel.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private ThinTextView tv_item_live_view_count;
        private TextView tv_item_live_nick;
        private SimpleDraweeView mAvatarLeft, mAvatarMiddle, mAvatarRight;

        private TextView text_age;
        private LinearLayout linear_sex;
        private ImageView image_sex;

        private int avatarSize;//网络头像大小
        private ImageView image_anchor_level;

        private ImageView mPkImage, mPkLevel;

        public ViewHolder(View itemView) {
            super(itemView);
            // Makes each cover a square one third of the screen width minus 32dp. For a
            // 1080px-wide screen where 32dp is 96px, each cover is (1080 - 96) / 3 = 328px.
            avatarSize = (ScreenUtil.getDisplayWidth() - ScreenUtil.dip2px(32)) / 3;
            tv_item_live_view_count = itemView.findViewById(R.id.tv_item_live_view_count);
            tv_item_live_nick = itemView.findViewById(R.id.tv_item_live_nick);
            mAvatarLeft = (SimpleDraweeView) itemView.findViewById(R.id.iv_item_live_avatar_left);
            // Edits the params object in place before the first layout, so the new size applies
            // without a setLayoutParams call.
            RelativeLayout.LayoutParams leftParams = (RelativeLayout.LayoutParams) mAvatarLeft.getLayoutParams();
            leftParams.height = avatarSize;
            leftParams.width = avatarSize;
            mAvatarMiddle = (SimpleDraweeView) itemView.findViewById(R.id.iv_item_live_avatar_middle);
            RelativeLayout.LayoutParams middleParams = (RelativeLayout.LayoutParams) mAvatarMiddle.getLayoutParams();
            middleParams.height = avatarSize;
            middleParams.width = avatarSize;
            mAvatarRight = (SimpleDraweeView) itemView.findViewById(R.id.iv_item_live_avatar_right);
            RelativeLayout.LayoutParams rightParams = (RelativeLayout.LayoutParams) mAvatarRight.getLayoutParams();
            rightParams.height = avatarSize;
            rightParams.width = avatarSize;
            text_age = itemView.findViewById(R.id.text_age);
            linear_sex = itemView.findViewById(R.id.linear_sex);
            image_sex = itemView.findViewById(R.id.image_sex);
            image_anchor_level = (ImageView) itemView.findViewById(R.id.item_live_level);

            mPkImage = (ImageView) itemView.findViewById(R.id.item_pk_image);
            mPkLevel = (ImageView) itemView.findViewById(R.id.item_pk_level);
        }
    }
}
