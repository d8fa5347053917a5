/*
 * Supplies a RecyclerView with one item_live_view card per User and opens that user's voice room
 * on tap. Rows enter only through addAll, which appends users not yet present and reports just the
 * inserted range, and leave only through clear, which wipes everything. onBindViewHolder copies
 * one User onto the views cached by a recycled ViewHolder, choosing visible or gone for each
 * optional badge, and passes the tip labels to setTips. A tap stores the user's two cover values
 * on the RoomController singleton, then starts the room with the uid as a string.
 */
package com.pelvonor.chat.modules.index.adapter;

import android.content.Context;
import android.net.Uri;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvonor.chat.common.util.ScreenUtil;
import com.pelvonor.chat.config.preference.ImageRes;
import com.pelvonor.chat.customview.NoDoubleClickListener;
import com.pelvonor.chat.customview.ThinTextView;
import com.pelvonor.chat.model.User;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.pelvonor.chat.utils.BuriedPointHelper;
import com.pelvonor.chat.utils.OtherUtils;
import com.quezhao.huakui.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class IndexHotAdapter extends RecyclerView.Adapter<IndexHotAdapter.ViewHolder> {

    /**
     * Rows in display order; the index of an entry here is the adapter position the RecyclerView
     * asks about.
     */
    private List<User> mDatas = new ArrayList<>();
    /**
     * Used to inflate rows and, on a tap, passed to OtherUtils.scanForActivity to get the Activity
     * that starts the room.
     */
    private Context context;

    public IndexHotAdapter(Context mContext) {
        this.context = mContext;
    }

    /**
     * A full wipe has no narrower range to report, so every row is rebound.
     */
    public void clear() {
        mDatas.clear();
        notifyDataSetChanged();
    }

    /**
     * Appends each entry not already present, using List.contains and so User.equals; because
     * mDatas grows during the loop, duplicates inside list itself are dropped too. Example: 10
     * rows and a list of 5, 2 of them already present, gives preSize 10, new size 13 and
     * notifyItemRangeInserted(10, 3). A null list throws on iteration.
     */
    public void addAll(List<User> list) {
        int preSize = mDatas.size();
        for (User user : list) {
            if (!mDatas.contains(user)) {
                mDatas.add(user);
            }
        }
        // When every entry was a duplicate the size is unchanged and nothing is reported.
        if (preSize != mDatas.size()) {
            notifyItemRangeInserted(preSize, Math.abs(mDatas.size() - preSize));
        }
    }

    /**
     * Returns the default type, so every row shares one layout and onCreateViewHolder ignores
     * viewType.
     */
    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_live_view, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        // position is the index at bind time; it is final so the click listener below can use it.
        final User user = mDatas.get(position);

        holder.tv_item_live_nick.setText(user.getNickname());
        // Gender value 2 selects the nv pair; every other value, including 0, falls to the nan
        // pair, so both views are reset on each bind.
        if (user.getGender() == 2) {
            holder.linear_sex.setBackgroundResource(R.drawable.nv_bg);
            holder.image_sex.setBackgroundResource(R.drawable.nv);
        } else {
            holder.linear_sex.setBackgroundResource(R.drawable.nan_bg);
            holder.image_sex.setBackgroundResource(R.drawable.nan);
        }
        holder.text_age.setText(String.valueOf(user.getAge()));

        // A null or empty count hides the label; any other value must be a plain decimal, since
        // Long.parseLong throws NumberFormatException on anything else and the bind fails.
        if (user.getView_count() == null || user.getView_count().isEmpty()) {
            holder.tv_item_live_view_count.setVisibility(View.GONE);
        } else {
            String noWan = OtherUtils.formatWNum(Long.parseLong(user.getView_count()));
            holder.tv_item_live_view_count.setText(noWan);
            holder.tv_item_live_view_count.setVisibility(View.VISIBLE);
        }

        holder.iv_item_live_avatar.setImageURI(OtherUtils.getFileUrl(user.getRoom_cover()));

        // A new listener is attached on every bind so a tap acts on the User now shown rather than
        // one from an earlier binding of this recycled holder; 2000 is the value handed to
        // NoDoubleClickListener.
        holder.itemView.setOnClickListener(new NoDoubleClickListener(2000) {
            @Override
            public void onNoDoubleClick(View v) {
                // Both covers are stored on the controller before startVoiceRoom is called, so
                // they are already set when the room starts.
                RoomController.getInstance().setRoom_cover(user.getRoom_cover());
                RoomController.getInstance().setRoom_enter_cover(user.getRoom_enter_cover());
                RoomController.getInstance().startVoiceRoom(OtherUtils.scanForActivity(context), String.valueOf(user.getUid()));
                // Only positions 0 to 5 log a point; 35 + position is added as ints before the
                // string concatenation, so position 0 gives "35" and position 5 gives "40".
                if (position < 6)
                    BuriedPointHelper.doBuriedPoint(35 + position + "");
            }
        });

        // Caps the level at the table's last index so a high level reuses the last icon: with 8
        // entries, level 12 gives index 7. Only the upper end is capped.
        int level_index = Math.min(user.getLive_level(), ImageRes.imageLiveLevelRes.length - 1);
        holder.image_anchor_level.setImageResource(ImageRes.imageLiveLevelRes[level_index]);
        setTips(user.getTips(), holder);

        // Only is_pk 1 shows the PK views; any other value hides both, so a recycled row never
        // keeps another user's badge.
        if (user.getIs_pk() == 1) {
            holder.mPkImage.setVisibility(View.VISIBLE);
            holder.mPkLevel.setVisibility(View.VISIBLE);
            holder.mPkLevel.setImageResource(ImageRes.getPkLevelRes(user.getPk_level()));
        } else {
            holder.mPkImage.setVisibility(View.GONE);
            holder.mPkLevel.setVisibility(View.GONE);
        }
    }

    /**
     * Fills up to five tip labels from the list in order and hides the rest. Example: three tips
     * make labels 1 to 3 visible and 4 and 5 gone; entries after the fifth are ignored. A null or
     * empty list hides all five labels.
     */
    private void setTips(List<String> tipsList, ViewHolder holder) {
        if(holder == null) return;
        if (tipsList != null && !tipsList.isEmpty()) {
            if (tipsList.size() > 0) {
                holder.mTips_1.setVisibility(View.VISIBLE);
                holder.mTips_1.setText(tipsList.get(0));
                // A new Random picks one of the imageTips backgrounds on each bind, so a tip can
                // change colour when its row is rebound. The padding is set after the background
                // because a background drawable with its own padding can replace the view's
                // padding.
                holder.mTips_1.setBackgroundResource(ImageRes.imageTips[new Random().nextInt(ImageRes.imageTips.length)]);
                holder.mTips_1.setPadding(OtherUtils.dpToPx(4), 0, OtherUtils.dpToPx(15), 0);
            } else {
                holder.mTips_1.setVisibility(View.GONE);
            }
            if (tipsList.size() > 1) {
                holder.mTips_2.setVisibility(View.VISIBLE);
                holder.mTips_2.setText(tipsList.get(1));
                holder.mTips_2.setBackgroundResource(ImageRes.imageTips[new Random().nextInt(ImageRes.imageTips.length)]);
                holder.mTips_2.setPadding(OtherUtils.dpToPx(4), 0, OtherUtils.dpToPx(15), 0);
            } else {
                holder.mTips_2.setVisibility(View.GONE);
            }
            if (tipsList.size() > 2) {
                holder.mTips_3.setVisibility(View.VISIBLE);
                holder.mTips_3.setText(tipsList.get(2));
                holder.mTips_3.setBackgroundResource(ImageRes.imageTips[new Random().nextInt(ImageRes.imageTips.length)]);
                holder.mTips_3.setPadding(OtherUtils.dpToPx(4), 0, OtherUtils.dpToPx(15), 0);
            } else {
                holder.mTips_3.setVisibility(View.GONE);
            }
            if (tipsList.size() > 3) {
                holder.mTips_4.setVisibility(View.VISIBLE);
                holder.mTips_4.setText(tipsList.get(3));
                holder.mTips_4.setBackgroundResource(ImageRes.imageTips[new Random().nextInt(ImageRes.imageTips.length)]);
                holder.mTips_4.setPadding(OtherUtils.dpToPx(4), 0, OtherUtils.dpToPx(15), 0);
            } else {
                holder.mTips_4.setVisibility(View.GONE);
            }
            if (tipsList.size() > 4) {
                holder.mTips_5.setVisibility(View.VISIBLE);
                holder.mTips_5.setText(tipsList.get(4));
                holder.mTips_5.setBackgroundResource(ImageRes.imageTips[new Random().nextInt(ImageRes.imageTips.length)]);
                holder.mTips_5.setPadding(OtherUtils.dpToPx(4), 0, OtherUtils.dpToPx(15), 0);
            } else {
                holder.mTips_5.setVisibility(View.GONE);
            }
        } else {
            holder.mTips_1.setVisibility(View.GONE);
            holder.mTips_2.setVisibility(View.GONE);
            holder.mTips_3.setVisibility(View.GONE);
            holder.mTips_4.setVisibility(View.GONE);
            holder.mTips_5.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        /**
         * Half the display width after subtracting two 0.5dp gaps, computed per holder. Example: a
         * 1080px width with dip2px returning 2 gives (1080 - 4) / 2 = 538.
         */
        private int avatarSize = (ScreenUtil.getDisplayWidth() - ScreenUtil.dip2px(0.5f) * 2)/2;

        private ThinTextView tv_item_live_view_count;

        private TextView tv_item_live_nick;

        private ImageView image_anchor_level;

        private SimpleDraweeView image_anim;

        private SimpleDraweeView iv_item_live_avatar;

        private TextView text_age;

        private ImageView image_sex;

        private LinearLayout linear_sex;

        private TextView mTips_1;
        private TextView mTips_2;
        private TextView mTips_3;
        private TextView mTips_4;
        private TextView mTips_5;

        private ImageView mPkImage;
        private ImageView mPkLevel;

        public ViewHolder(View itemView) {
            super(itemView);
            tv_item_live_view_count = (ThinTextView) itemView.findViewById(R.id.tv_item_live_view_count);
            tv_item_live_nick = (TextView) itemView.findViewById(R.id.tv_item_live_nick);
            iv_item_live_avatar = (SimpleDraweeView) itemView.findViewById(R.id.iv_item_live_avatar);
            // The cast requires the avatar's parent in the layout to be a ConstraintLayout; any
            // other parent throws ClassCastException.
            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) iv_item_live_avatar.getLayoutParams();
            // Width and height get the same value, so each cover is a square sized to half the
            // screen.
            layoutParams.height = layoutParams.width = avatarSize;
            text_age = (TextView) itemView.findViewById(R.id.text_age);
            linear_sex = (LinearLayout) itemView.findViewById(R.id.linear_sex);
            image_sex = (ImageView) itemView.findViewById(R.id.image_sex);
            image_anim = (SimpleDraweeView) itemView.findViewById(R.id.image_anim);
            image_anchor_level = (ImageView) itemView.findViewById(R.id.item_live_level);

            mTips_1 = (TextView) itemView.findViewById(R.id.item_tips_text_1);
            mTips_2 = (TextView) itemView.findViewById(R.id.item_tips_text_2);
            mTips_3 = (TextView) itemView.findViewById(R.id.item_tips_text_3);
            mTips_4 = (TextView) itemView.findViewById(R.id.item_tips_text_4);
            mTips_5 = (TextView) itemView.findViewById(R.id.item_tips_text_5);

            mPkImage = (ImageView) itemView.findViewById(R.id.item_pk_image);
            mPkLevel = (ImageView) itemView.findViewById(R.id.item_pk_level);

            // Fresco reads a res: URI whose path is a resource id as a local drawable, so the
            // online animation loads from the app itself.
            Uri angelUri = new Uri.Builder()
                    .scheme("res")
                    .path(String.valueOf(R.drawable.online))
                    .build();

            // Autoplay starts the animation as soon as it loads, and setOldController lets Fresco
            // reuse the view's current controller; this is set once per holder, not per bind.
            DraweeController controller = Fresco.newDraweeControllerBuilder()
                    .setUri(angelUri)
                    .setAutoPlayAnimations(true)
                    .setOldController(image_anim.getController())
                    .build();
            image_anim.setController(controller);

        }
    }
}
