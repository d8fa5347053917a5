/*
 * Shows a list of Airdrop records as RecyclerView rows, one row per record. Each row shows the
 * fan's name, send time, gift name and image, status and order text, and badges for gender, age,
 * wealth and live level, club and noble rank. Callers fill the list with clear and addAll, and
 * addAll skips records already present. onBindViewHolder maps each record onto views that the
 * ViewHolder looked up once. Tapping the living badge opens the fan's voice room through
 * RoomController, and tapping the row opens HomepageActivity for the fan's uid.
 */
package com.pelvonor.chat.modules.me.adapter;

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
import com.pelvonor.chat.model.Airdrop;
import com.pelvonor.chat.modules.homepage.HomepageActivity;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.common.log.Log;
import com.quezhao.huakui.R;

import java.util.ArrayList;
import java.util.List;

public class MeAirdropAdapter extends RecyclerView.Adapter<MeAirdropAdapter.ViewHolder> {

    /**
     * The only backing list for getItemCount and onBindViewHolder. It is created once and only
     * changed in place, never reassigned.
     */
    private List<Airdrop> mDatas = new ArrayList<>();
    /**
     * Used to read string resources and, from click handlers, to start the voice room and
     * HomepageActivity.
     */
    private Context context;
    public MeAirdropAdapter(Context context) {
        this.context = context;
    }

    /**
     * Call this before addAll to replace the content rather than append to it. It notifies a full
     * refresh.
     */
    public void clear() {
        if (mDatas != null) {
            mDatas.clear();
        }
        notifyDataSetChanged();
    }

    /**
     * List.contains decides duplicates, so Airdrop.equals controls what is skipped, both against
     * existing rows and within the same batch. Example: with 10 rows and 5 incoming records of
     * which 2 are already present, prePos is 10, the size becomes 13, and
     * notifyItemRangeInserted(10, 3) runs. A null datas throws.
     */
    public void addAll(List<Airdrop> datas) {
        int prePos = mDatas.size();
        for (Airdrop bean : datas) {
            if (!mDatas.contains(bean)) {
                mDatas.add(bean);
            }
        }
        // No notification is sent when nothing was appended, for example with an empty batch or
        // one made only of duplicates.
        if (prePos != mDatas.size()) {
            notifyItemRangeInserted(prePos, Math.abs(mDatas.size() - prePos));
        }
    }
    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        return new ViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_me_airdrop, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, int i) {
        // Each branch below sets visibility both ways, so a recycled row never keeps the previous
        // record's badges.
        final Airdrop item = mDatas.get(i);
        viewHolder.mNickname.setText(item.getFans_name());
        viewHolder.mSign.setText(item.getSent_at_text());
        viewHolder.gift_name.setText(item.getGift_name());
        viewHolder.mLlastOnline.setText(item.getStatus_text());
        viewHolder.tv_order.setText(item.getOrder_id_text());
        viewHolder.gift_airdrop.setImageURI(OtherUtils.getFileUrl(item.getGift_filename()));
        String fans_in_room = item.getFans_in_room();
        String fans_is_in_live = item.getFans_is_in_live();
        // A non-empty, non-zero fans_in_room swaps the plain avatar for the living layout. "0" or
        // an empty value shows the plain avatar. Non-numeric text throws NumberFormatException.
        if (!TextUtils.isEmpty(fans_in_room) && Integer.valueOf(fans_in_room) != 0){
            viewHolder.mAvatar.setVisibility(View.GONE);
            viewHolder.mLivingLayout.setVisibility(View.VISIBLE);
            viewHolder.mLivingAvatar.setImageURI(OtherUtils.getFileUrl(item.getFans_avatar()));
            // Inside a room, a non-zero fans_is_in_live picks the living caption, and anything
            // else picks the rooming caption.
            if (!TextUtils.isEmpty(fans_is_in_live) && Integer.valueOf(fans_is_in_live) != 0){
                viewHolder.mLivingText.setText(context.getResources().getString(R.string.rank_item_living));
            }else {
                viewHolder.mLivingText.setText(context.getResources().getString(R.string.rank_item_rooming));
            }
        }else {
            viewHolder.mAvatar.setVisibility(View.VISIBLE);
            viewHolder.mAvatar.setImageURI(OtherUtils.getFileUrl(item.getFans_avatar()));
            viewHolder.mLivingLayout.setVisibility(View.GONE);
        }
        // equals(2) compares against a boxed Integer 2, so it matches only when the getter returns
        // an Integer of value 2. Every other value gets the nan drawables, and a null result
        // throws.
        if (item.getFans_gender().equals(2)){
            viewHolder.mSexLayout.setBackgroundResource(R.drawable.nv_bg);
            viewHolder.mSex.setBackgroundResource(R.drawable.nv);
        }else {
            viewHolder.mSexLayout.setBackgroundResource(R.drawable.nan_bg);
            viewHolder.mSex.setBackgroundResource(R.drawable.nan);
        }
        viewHolder.mAge.setText(String.valueOf(item.getFans_age()));

        // Both levels must be numeric strings. Unlike the room fields, an empty value here throws.
        int liveLevel = Integer.valueOf(item.getFans_live_level());
        int wealthLevel = Integer.valueOf(item.getFans_wealth_level());

        // Only the upper end is clamped, so a level must not be negative. Example: with 50
        // drawables, level 73 uses index 49.
        int wealthLevelRes = ImageRes.imageWealthRes[Math.min(wealthLevel, ImageRes.imageWealthRes.length - 1)];
        viewHolder.mLevel.setImageResource(wealthLevelRes);
        int liveLevelRes = ImageRes.imageLiveLevelRes[Math.min(liveLevel, ImageRes.imageLiveLevelRes.length - 1)];
        viewHolder.mLiveLevel.setImageResource(liveLevelRes);

        // Level 0 hides the icon even though a drawable was assigned above.
        viewHolder.mLiveLevel.setVisibility(liveLevel == 0 ? View.GONE : View.VISIBLE);
        viewHolder.mLevel.setVisibility(wealthLevel == 0 ? View.GONE : View.VISIBLE);

        String fans_in_club_level = item.getFans_in_club_level();

        // "∞" is a special club level shown with the fensituan_tuanzhang background and no level
        // text. Any other non-empty value must parse as an integer, and "0" hides the club badge.
        if (fans_in_club_level != null && "∞".equals(fans_in_club_level)) {
            viewHolder.mClubLayout.setVisibility(View.VISIBLE);
            viewHolder.mClubLayoutBg.setBackgroundResource(R.drawable.fensituan_tuanzhang);
            viewHolder.mClubLevel.setText("");
            viewHolder.mClubName.setText(item.getFans_in_club_name());
        } else if (!TextUtils.isEmpty(fans_in_club_level) && Integer.valueOf(fans_in_club_level) != 0) {
            viewHolder.mClubLayout.setVisibility(View.VISIBLE);
            viewHolder.mClubLayoutBg.setBackgroundResource(ImageRes.getClubLevelRes(fans_in_club_level));
            viewHolder.mClubLevel.setText(fans_in_club_level);
            viewHolder.mClubName.setText(item.getFans_in_club_name());
        } else {
            viewHolder.mClubLayout.setVisibility(View.GONE);
        }

        // Level n uses imageNoble[n - 1], so level 1 takes the first entry. There is no clamp, so
        // the level must not exceed the array length.
        if (!TextUtils.isEmpty(item.getFans_noble_level()) && Integer.valueOf(item.getFans_noble_level()) > 0) {
            viewHolder.mNoble.setVisibility(View.VISIBLE);
            int resNoble = ImageRes.imageNoble[Integer.valueOf(item.getFans_noble_level()) - 1];
            viewHolder.mNoble.setImageResource(resNoble);
        } else {
            viewHolder.mNoble.setVisibility(View.GONE);
        }

        // The layout is visible only for a non-empty, non-zero room, so this handler runs only
        // then. Going through Long strips leading zeros, so "00123" becomes "123".
        viewHolder.mLivingLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RoomController.getInstance().startVoiceRoom(context, String.valueOf(Long.valueOf(item.getFans_in_room())));

            }
        });

        // fans_uid must parse as an int. HomepageActivity receives it as an Integer extra named
        // "uid".
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d("个人主页","uid=="+item.getFans_uid());
                Intent intent = new Intent(context, HomepageActivity.class);
                intent.putExtra("uid", Integer.valueOf(item.getFans_uid()));
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mDatas != null ? mDatas.size() : 0;
    }

    /**
     * Looks up every row view once from item_me_airdrop, so binding does no view searches.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private SimpleDraweeView mAvatar, mLivingAvatar;
        private TextView mNickname, mSign, mLlastOnline, mLivingText, mAge, mClubName, mClubLevel;
        private RelativeLayout mLivingLayout, mClubLayout, mClubLayoutBg;
        private ImageView mSex, mLevel, mLiveLevel, mNoble;
        private LinearLayout mSexLayout;
        private TextView gift_name;
        private TextView  tv_order;
        private SimpleDraweeView gift_airdrop;
        public ViewHolder(View view) {
            super(view);
            mAvatar = view.findViewById(R.id.item_avatar);
            mLivingAvatar = view.findViewById(R.id.item_fav_avatar_living_avatar);
            mNickname = view.findViewById(R.id.item_nickname);
            mSign = view.findViewById(R.id.item_sign);
            mLlastOnline = view.findViewById(R.id.item_last_online);
            mLivingLayout = view.findViewById(R.id.item_fav_avatar_is_living);
            mLivingText = view.findViewById(R.id.item_fav_avatar_living_text);
            mSexLayout = view.findViewById(R.id.item_sex_layout);
            mSex = view.findViewById(R.id.item_sex);
            mAge = view.findViewById(R.id.item_age);
            mLevel = view.findViewById(R.id.item_level);
            mLiveLevel = view.findViewById(R.id.item_user_live_level);
            mNoble = view.findViewById(R.id.item_noble);
            mClubLayout = view.findViewById(R.id.item_club_level_layout);
            mClubLayoutBg = view.findViewById(R.id.item_club_level_bg);
            mClubName = view.findViewById(R.id.item_club_level_name);
            mClubLevel = view.findViewById(R.id.item_club_level);

            gift_name = view.findViewById(R.id.gift_name);
            gift_airdrop = view.findViewById(R.id.gift_airdrop);
            tv_order = view.findViewById(R.id.tv_order);
        }
    }
}
