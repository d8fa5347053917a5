/*
 * Shows a list of users in a RecyclerView. Each row has an avatar or a live badge, gender and age,
 * wealth, club and noble badges, a text line and an action button. Pages of users are appended
 * through addAll or wiped through clear, and onBindViewHolder paints each row only from the bean
 * at that position. The action button either asks the owning RoomTrueLoveFragment to invite the
 * user, passing the row position and uid, or opens a chat with that user. Tapping the rest of the
 * row opens the user's homepage.
 */
package com.pelvonor.chat.modules.chatroom.adapter;

import android.content.Context;
import android.content.Intent;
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

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvonor.chat.config.preference.ImageRes;
import com.pelvonor.chat.model.ClubUserForInvite;
import com.pelvonor.chat.modules.chatroom.fragment.RoomTrueLoveFragment;
import com.pelvonor.chat.modules.homepage.HomepageActivity;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.chat.utils.ToastUtils;
import com.quezhao.huakui.R;
import com.tencent.qcloud.timchat.ui.ChatActivity;

import java.util.ArrayList;
import java.util.List;

public class RoomTrueLoveAdapter extends RecyclerView.Adapter<RoomTrueLoveAdapter.ViewHolder> {

    private Context context;
    /**
     * Backing list. It starts empty and changes only through addAll or clear, so rows stay in load
     * order.
     */
    private List<ClubUserForInvite.ClubUserForInviteBean> mDatas = new ArrayList<>();

    /**
     * May be null, in which case invite clicks do nothing.
     */
    private RoomTrueLoveFragment mFragment;

    public RoomTrueLoveAdapter(Context context, RoomTrueLoveFragment mFragment) {
        this.context = context;
        this.mFragment = mFragment;
    }

    /**
     * Appends a page. ArrayList.addAll returns false for an empty page, so no insert event is
     * sent. Example: with 20 rows held, adding 10 notifies positions 20 to 29.
     */
    public void addAll(List<ClubUserForInvite.ClubUserForInviteBean> users) {
        int oldSize = mDatas.size();
        if (mDatas.addAll(users)) {
            notifyItemRangeInserted(oldSize, users.size());
        }
    }

    public void clear() {
        if (mDatas != null) {
            mDatas.clear();
        }
        notifyDataSetChanged();
    }

    /**
     * Returns the live list, not a copy, so a caller that edits it must notify the adapter itself.
     */
    public List<ClubUserForInvite.ClubUserForInviteBean> getmDatas() {
        return mDatas;
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_room_true_love, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        final ClubUserForInvite.ClubUserForInviteBean item = mDatas.get(position);

        holder.mNickname.setText(item.getNickname());

        holder.mSign.setText(item.getSign());

        // Gender arrives as a string. Only "2" takes the second drawable pair; any other value,
        // including null, takes the first.
        if (TextUtils.equals(item.getGender() ,"2")) {
            holder.mSexLayout.setBackgroundResource(R.drawable.nv_bg);
            holder.mSex.setBackgroundResource(R.drawable.nv);
        } else {
            holder.mSexLayout.setBackgroundResource(R.drawable.nan_bg);
            holder.mSex.setBackgroundResource(R.drawable.nan);
        }

        String in_room = item.getIn_room();
        String is_live = item.getIs_live();
        // A missing or zero in_room value shows the plain avatar. Any other number hides it and
        // shows the living layout instead, so exactly one of the two is visible.
        if (TextUtils.isEmpty(in_room) || Integer.valueOf(in_room) == 0) {
            holder.mAvatar.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(mDatas.get(position).getAvatar())) {
                holder.mAvatar.setImageURI(OtherUtils.getFileUrl(mDatas.get(position).getAvatar()));
            } else {
                // Clears any image left over from a recycled row when this user has no avatar.
                holder.mAvatar.setImageURI((Uri) null);
            }

            holder.mLivingLayout.setVisibility(View.GONE);
        } else {
            holder.mAvatar.setVisibility(View.GONE);

            holder.mLivingLayout.setVisibility(View.VISIBLE);
            holder.mLivingAvatar.setImageURI(OtherUtils.getFileUrl(item.getAvatar()));

            // Inside the living layout, a non-zero is_live selects the living label; otherwise the
            // in-room label is used.
            if (!TextUtils.isEmpty(is_live) && Integer.valueOf(is_live) != 0) {
                holder.mLivingText.setText(context.getResources().getString(R.string.rank_item_living));
            } else {
                holder.mLivingText.setText(context.getResources().getString(R.string.rank_item_rooming));
            }
        }

        holder.mAge.setText(String.valueOf(item.getAge()));

        int wealthLevel = item.getWealth_level();
        // Clamps the level to the last index of the wealth table, so levels past its end reuse the
        // top image. Level 0 still binds an image, but the view is hidden on the next line.
        int wealthLevelRes = ImageRes.imageWealthRes[Math.min(wealthLevel, ImageRes.imageWealthRes.length - 1)];
        holder.mLevel.setImageResource(wealthLevelRes);
        holder.mLevel.setVisibility(wealthLevel == 0 ? View.GONE : View.VISIBLE);

        String in_club_level = item.getIn_club_level();
        // The infinity sign marks a special club rank with a fixed background and empty level
        // text, unlike the numeric levels handled next.
        if ("∞".equals(in_club_level)){
            holder.mClubLayout.setVisibility(View.VISIBLE);
            holder.mClubLayoutBg.setBackgroundResource(R.drawable.fensituan_tuanzhang);
            holder.mClubLevel.setText("");
            holder.mClubName.setText(item.getIn_club_name());
        }
        else if (!TextUtils.isEmpty(in_club_level)&&Integer.valueOf(in_club_level) != 0) {
            holder.mClubLayout.setVisibility(View.VISIBLE);
            holder.mClubLayoutBg.setBackgroundResource(ImageRes.getClubLevelRes(in_club_level));
            holder.mClubLevel.setText(in_club_level);
            holder.mClubName.setText(item.getIn_club_name());
        } else {
            holder.mClubLayout.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(item.getNoble_level()) && Integer.valueOf(item.getNoble_level()) > 0) {
            holder.mNoble.setVisibility(View.VISIBLE);
            // Noble levels start at 1, so level 1 maps to index 0 of the noble image table.
            holder.mNoble.setImageResource(ImageRes.imageNoble[Integer.valueOf(item.getNoble_level())-1]);
        } else {
            holder.mNoble.setVisibility(View.GONE);
        }

        holder.mClick.setText(item.getButton_text());

        holder.mClick.setEnabled(TextUtils.equals(item.getButton_click(), "1")); //联动 按钮是否可点击

        // The action string sets the style: "send_invite" gets white text on a gradient, and every
        // other action gets main-colour text on an outlined shape.
        if (TextUtils.equals("send_invite", item.getButton_action())){
            holder.mClick.setTextColor(context.getResources().getColor(R.color.white));
            // The same button_click flag that enables the button picks the full-strength or the
            // dimmed gradient.
            holder.mClick.setBackgroundResource(
                    TextUtils.equals(item.getButton_click(), "1") ?
                            R.drawable.shape_radius_2_ff4978_ff82b0 :
                            R.drawable.shape_radius_2_30_ff4978_ff82b0);
        }else {
            holder.mClick.setTextColor(context.getResources().getColor(R.color.mainColor));
            holder.mClick.setBackgroundResource(R.drawable.shape_radius_2_stroke_ff5c50);
        }

        // Listeners are set again on every bind because holders are recycled. The item and
        // position captured here belong to this bind.
        holder.mClick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The action string that set the style also decides the click. Invites go through
                // the fragment with position and uid; other actions open a chat keyed by the uid
                // as text.
                if (TextUtils.equals("send_invite", item.getButton_action())){
                    if (mFragment != null)
                        mFragment.invite(position, item.getUid());
                }else {
                    ChatActivity.navToChat(context, String.valueOf(item.getUid()), item.getNickname(), item.getAvatar());
                }
            }
        });

        // A tap on the living badge only shows a fixed toast and does not open the homepage.
        holder.mLivingLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ToastUtils.getInstance().showToast(context, "您正在直播中!");
            }
        });

        // A tap elsewhere on the row opens HomepageActivity, passing the uid under the "uid"
        // extra.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, HomepageActivity.class);
                intent.putExtra("uid", item.getUid());
                context.startActivity(intent);
            }
        });

        holder.mText.setText(item.getText());
    }

    @Override
    public int getItemCount() {
        return mDatas != null ? mDatas.size() : 0;
    }

    /**
     * Holds a row's views, looked up once per inflated layout so that binds avoid repeated
     * findViewById calls.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        private SimpleDraweeView mAvatar, mLivingAvatar;
        private TextView mNickname, mSign, mText;

        private LinearLayout mSexLayout;
        private ImageView mSex;

        private TextView mAge;
        private ImageView mLevel;

        private ImageView mNoble;

        private RelativeLayout mClubLayout, mClubLayoutBg;
        private TextView mClubName, mClubLevel;

        private TextView mClick;

        private RelativeLayout mLivingLayout;
        private TextView mLivingText;

        public ViewHolder(View itemView) {
            super(itemView);
            mAvatar = (SimpleDraweeView) itemView.findViewById(R.id.item_avatar);
            mLivingAvatar = (SimpleDraweeView) itemView.findViewById(R.id.item_fav_avatar_living_avatar);
            mNickname = (TextView) itemView.findViewById(R.id.item_nickname);
            mSign = (TextView) itemView.findViewById(R.id.item_sign);
            mText = (TextView) itemView.findViewById(R.id.item_text);

            mSexLayout = (LinearLayout) itemView.findViewById(R.id.item_sex_layout);
            mSex = (ImageView) itemView.findViewById(R.id.item_sex);

            mAge = (TextView) itemView.findViewById(R.id.item_age);
            mLevel = (ImageView) itemView.findViewById(R.id.item_level);

            mNoble = (ImageView) itemView.findViewById(R.id.item_noble);

            mClubLayout = (RelativeLayout) itemView.findViewById(R.id.item_club_level_layout);
            mClubLayoutBg = (RelativeLayout) itemView.findViewById(R.id.item_club_level_bg);
            mClubName = (TextView) itemView.findViewById(R.id.item_club_level_name);
            mClubLevel = (TextView) itemView.findViewById(R.id.item_club_level);

            mClick = (TextView) itemView.findViewById(R.id.item_click);

            mLivingLayout = (RelativeLayout) itemView.findViewById(R.id.item_fav_avatar_is_living);
            mLivingText = (TextView) itemView.findViewById(R.id.item_fav_avatar_living_text);

        }
    }

}
