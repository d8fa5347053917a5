/*
 * Binds the true-love ranking rows: each ListBean from the list passed to addAll becomes one row.
 * A row shows either an avatar or a live-room badge, plus gender and age, signature, rank medal or
 * number, club badge, wealth and noble icons, and two server texts. onCreateViewHolder inflates
 * the row, and the holder looks up its views once; onBindViewHolder fills them and attaches two
 * click handlers. A tap on the row opens the user's homepage. A tap on the live badge enters the
 * user's voice room through RoomController and, if the adapter was built with a fragment whose
 * parent is a RoomRankDialog, closes that dialog.
 */
package com.pelvonor.chat.modules.chatroom.adapter;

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
import com.pelvonor.chat.customview.BaseLazyFragment;
import com.pelvonor.chat.customview.ThinTextView;
import com.pelvonor.chat.model.TrueLoveRankData;
import com.pelvonor.chat.modules.chatroom.fragment.RoomRankDialog;
import com.pelvonor.chat.modules.homepage.HomepageActivity;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.chat.utils.ToastUtils;
import com.quezhao.huakui.R;

import java.util.ArrayList;
import java.util.List;

public class TrueLoveRankAdapter extends RecyclerView.Adapter<TrueLoveRankAdapter.TrueLoveRankViewHolder> {

    private Context mContext;
    private List<TrueLoveRankData.ListBean> mDatas;
    /**
     * Read only by the live-badge click handler, to find and dismiss an enclosing RoomRankDialog;
     * it stays null with the one-argument constructor, so that step is skipped.
     */
    private BaseLazyFragment mFragment;

    public TrueLoveRankAdapter(Context mContext) {
        mDatas = new ArrayList<>();
        this.mContext = mContext;
    }

    public TrueLoveRankAdapter(Context mContext, BaseLazyFragment fragment) {
        mDatas = new ArrayList<>();
        this.mContext = mContext;
        this.mFragment = fragment;
    }

    @NonNull
    @Override
    public TrueLoveRankViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_true_love_rank_layout, viewGroup, false);
        return new TrueLoveRankViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull TrueLoveRankViewHolder holder, int i) {
        final TrueLoveRankData.ListBean item = mDatas.get(i);
        String in_room = item.getIn_room();
        // in_room holds a room id; an empty value or "0" means the user is in no room, so the
        // plain avatar is shown instead of the live badge. A non-numeric value makes
        // Integer.valueOf throw NumberFormatException.
        if (!TextUtils.isEmpty(in_room) && Integer.valueOf(in_room) != 0) {
            holder.mAvatar.setVisibility(View.GONE);
            holder.mLivingLayout.setVisibility(View.VISIBLE);
            holder.mLivingAvatar.setImageURI(OtherUtils.getFileUrl(item.getAvatar()));
            // A room id equal to the user's own uid gets the rank_item_living text, any other id
            // gets rank_item_rooming: uid 1024 with in_room "1024" shows the first, in_room "2048"
            // the second.
            if (in_room.equals(String.valueOf(item.getUid()))) {
                holder.mLivingText.setText(holder.itemView.getContext().getResources().getString(R.string.rank_item_living));
            } else {
                holder.mLivingText.setText(holder.itemView.getContext().getResources().getString(R.string.rank_item_rooming));
            }
        } else {
            holder.mAvatar.setVisibility(View.VISIBLE);
            holder.mAvatar.setImageURI(OtherUtils.getFileUrl(item.getAvatar()));
            holder.mLivingLayout.setVisibility(View.GONE);
        }
        // Only the exact string "2" selects the nv drawables; every other gender value falls to
        // the nan pair.
        if (item.getGender().equals("2")) {
            holder.linear_sex_layout.setBackgroundResource(R.drawable.nv_bg);
            holder.image_sex.setBackgroundResource(R.drawable.nv);
        } else {
            holder.linear_sex_layout.setBackgroundResource(R.drawable.nan_bg);
            holder.image_sex.setBackgroundResource(R.drawable.nan);
        }
        holder.text_age.setText(String.valueOf(item.getAge()));
        // A null or empty signature falls back to a fixed placeholder text.
        if (!TextUtils.isEmpty(item.getSign())) {
            holder.tv_sign.setText(item.getSign());
        } else {
            holder.tv_sign.setText("Ta很懒，什么也没留下");
        }

        // Ranks "1" to "3" get a medal image; any other rank string hides the image and is shown
        // as text in text_rank.
        if (item.getRank().equals("1")) {
            holder.image_top_three.setVisibility(View.VISIBLE);
            holder.image_top_three.setImageResource(R.drawable.phb_diyi);
        } else if (item.getRank().equals("2")) {
            holder.image_top_three.setVisibility(View.VISIBLE);
            holder.image_top_three.setImageResource(R.drawable.pab_dier);
        } else if (item.getRank().equals("3")) {
            holder.image_top_three.setVisibility(View.VISIBLE);
            holder.image_top_three.setImageResource(R.drawable.phb_disan);
        } else {
            holder.image_top_three.setVisibility(View.GONE);
            holder.text_rank.setText(item.getRank());
        }

        holder.text_name.setText(item.getTitle());

        // A club level of "0" hides the whole club badge, while any other level picks its
        // background from ImageRes; the name and level texts below are set either way.
        if(item.getJoin_club_data().getClub_level().equals("0")){
            holder.relative_level.setVisibility(View.GONE);
        }else{
            holder.relative_level.setVisibility(View.VISIBLE);
            holder.relative_club_level.setBackgroundResource(ImageRes.getClubLevelRes(item.getJoin_club_data().getClub_level()));
        }

        holder.text_level_name.setText(item.getJoin_club_data().getName());
        holder.text_level.setText(item.getJoin_club_data().getClub_level());
        holder.text_end_time.setText(item.getText2());
        holder.text_num.setText(item.getText());

        // The wealth level is capped at the last index of imageWealthRes so a level beyond the
        // table still shows the top icon: with 10 entries, level 15 gives index 9.
        int level_index = Integer.valueOf(item.getWealth_level());
        level_index = Math.min(level_index, ImageRes.imageWealthRes.length - 1);
        int wealth_img_res = ImageRes.imageWealthRes[level_index];
        holder.image_level.setImageResource(wealth_img_res);
        // Noble levels are 1-based, so level 1 reads imageNoble[0]; empty or non-positive levels
        // hide the icon.
        if (!TextUtils.isEmpty(item.getNoble_level()) && Integer.valueOf(item.getNoble_level()) > 0) {
            holder.mNoble.setVisibility(View.VISIBLE);
            holder.mNoble.setImageResource(ImageRes.imageNoble[Integer.valueOf(item.getNoble_level()) - 1]);
        } else {
            holder.mNoble.setVisibility(View.GONE);
        }

        //用户点击跳转详情页
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The uid is parsed to an int before it is put, so the homepage receives an int
                // extra rather than a string.
                Intent intent = new Intent(holder.itemView.getContext(), HomepageActivity.class);
                intent.putExtra("uid", Integer.valueOf(item.getUid()));
                holder.itemView.getContext().startActivity(intent);
            }
        });


        holder.mLivingLayout.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            // When the target room differs from the current one and the current user is an anchor
            // with an existing Zego room, the jump is refused with a toast; the same room id, or a
            // null id, skips this check and goes straight to startVoiceRoom.
            String inRoom = item.getIn_room();
            if (inRoom != null) {
              if (!TextUtils.equals(RoomController.getInstance().getRoomManager().getRoomId(), inRoom)) {
                //如果主播正在直播也就是在房间内，主播又要去进入其他房间，需要提醒主播当前正在房间内
                if (RoomController.getInstance().isAnchor()
                    && RoomController.getInstance().isExistZegoRoom()) {
                  ToastUtils.getInstance().showToast(v.getContext(), "当前正在直播/语聊中");
                  return;
                }
              }
            }

            RoomController.getInstance().startVoiceRoom(v.getContext(), inRoom);

            //检测到是排行榜弹出的话，需要将其进行dismiss
            if (mFragment != null && mFragment.getParentFragment() instanceof RoomRankDialog) {
              ((RoomRankDialog) mFragment.getParentFragment()).dismiss();
            }
          }
        });
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    public void addAll(List<TrueLoveRankData.ListBean> list) {
        // Keeps the caller's list itself instead of copying it, then redraws every row.
        this.mDatas = list;
        notifyDataSetChanged();
    }

    public class TrueLoveRankViewHolder extends RecyclerView.ViewHolder {
        private SimpleDraweeView mAvatar,mLivingAvatar;
        private RelativeLayout mLivingLayout,relative_club_level,relative_level;
        private TextView mLivingText,text_level_name,text_level,text_end_time,text_num,text_name,text_age,tv_sign;
        private LinearLayout linear_sex_layout;
        private ImageView image_sex;
        private ImageView mNoble,image_level,image_top_three;
        private ThinTextView text_rank;


        /**
         * Every child view is looked up once per holder, so binding never searches the layout
         * again.
         */
        public TrueLoveRankViewHolder(View itemView) {
            super(itemView);
            mAvatar = itemView.findViewById(R.id.item_avatar);
            mLivingAvatar = (SimpleDraweeView) itemView.findViewById(R.id.item_fav_avatar_living_avatar);
            mLivingLayout = (RelativeLayout) itemView.findViewById(R.id.item_fav_avatar_is_living);
            mLivingText = (TextView) itemView.findViewById(R.id.item_fav_avatar_living_text);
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
            tv_sign = itemView.findViewById(R.id.tv_sign);
        }
    }
}
