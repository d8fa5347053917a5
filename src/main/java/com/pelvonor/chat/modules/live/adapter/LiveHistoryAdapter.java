/*
 * Binds a list of users to RecyclerView rows. Each row shows the avatar, nickname, an optional VIP
 * badge and a live or resting state. Tapping a row opens that user's voice room through the
 * RoomController singleton. Callers fill the list with addAll and empty it with clear, and both
 * tell the adapter what changed.
 */
package com.pelvonor.chat.modules.live.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvonor.chat.config.preference.ImageRes;
import com.pelvonor.chat.customview.NoDoubleClickListener;
import com.pelvonor.chat.model.User;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.pelvonor.chat.utils.OtherUtils;
import com.quezhao.huakui.R;

import java.util.ArrayList;
import java.util.List;

public class LiveHistoryAdapter extends RecyclerView.Adapter<LiveHistoryAdapter.ViewHolder> {

    /**
     * Rows are kept in display order, and the positions given to onBindViewHolder index straight
     * into this list.
     */
    private List<User> mDatas = new ArrayList<>();
    /**
     * Used to inflate rows and to start the voice room when a row is tapped.
     */
    private Context context;

    public LiveHistoryAdapter(Context context) {
        this.context = context;
    }
    public void clear() {
        mDatas.clear();
        notifyDataSetChanged();
    }
    /**
     * Appends after the current end and reports only the new range. With 5 rows and 3 new users it
     * calls notifyItemRangeInserted(5, 3). For an empty list ArrayList.addAll returns false, so no
     * notification is sent; a null list throws.
     */
    public void addAll(List<User> users) {
        int startPos = mDatas.size();
        if (mDatas.addAll(users)) {
            int n = users.size();
            notifyItemRangeInserted(startPos, n);
        }
    }
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_live_history, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        User user = mDatas.get(position);
        holder.iv_item_live_history_icon.setImageURI(OtherUtils.getFileUrl(user.getAvatar()));
        // Every branch sets the badge visibility because holders are reused, and a stale VISIBLE
        // would otherwise carry over. A missing VIP record, a missing level or a level of "0" all
        // hide the badge.
        if (user.getVip_data() != null && user.getVip_data().getLevel() != null) {
            if (!"0".equalsIgnoreCase(user.getVip_data().getLevel())) {
                holder.iv_vip_level.setImageResource(ImageRes.getVipLevel(user.getVip_data().getLevel()));
                holder.iv_vip_level.setVisibility(View.VISIBLE);
            } else {
                holder.iv_vip_level.setVisibility(View.GONE);
            }
        } else {
            holder.iv_vip_level.setVisibility(View.GONE);
        }
        holder.Tv_item_live_history_nick.setText(user.getNickname());
        // Zero selects the resting text, background and icon, and any positive start time selects
        // the live ones. A negative value changes none of these three views.
        if (user.getLive_start_at() == 0) {
            holder.tv_item_live_history_online.setText("休息中...");
            holder.ll_item_live_history_bacground.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.live_history_offline_background_shape));
            OtherUtils.displayDrawable(context, holder.iv_item_live_history_online, R.drawable.channel_xiuxizhong);
        } else if (user.getLive_start_at() > 0) {
            holder.tv_item_live_history_online.setText("直播中...");
            holder.ll_item_live_history_bacground.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.live_history_online_background_shape));
            OtherUtils.displayDrawable(context, holder.iv_item_live_history_online, R.drawable.channel_zhibozhong);
        }
        // A new listener is made on each bind and captures this row's user, so a reused holder
        // opens the user it now shows.
        holder.itemView.setOnClickListener(new NoDoubleClickListener(2000) {
            @Override
            public void onNoDoubleClick(View v) {
                // Both covers are stored on the shared RoomController before startVoiceRoom is
                // called for this uid.
                RoomController.getInstance().setRoom_cover(user.getRoom_cover());
                RoomController.getInstance().setRoom_enter_cover(user.getRoom_enter_cover());
                RoomController.getInstance().startVoiceRoom(LiveHistoryAdapter.this.context, String.valueOf(user.getUid()));
            }
        });
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private SimpleDraweeView iv_item_live_history_icon;
        private ImageView iv_item_live_history_online, iv_vip_level;
        private TextView Tv_item_live_history_nick, tv_item_live_history_online;
        private LinearLayout ll_item_live_history_bacground;

        /**
         * Each child view is looked up once here, so binding needs no findViewById calls.
         */
        public ViewHolder(View itemView) {
            super(itemView);
            iv_item_live_history_icon = (SimpleDraweeView) itemView.findViewById(R.id.iv_item_live_history_icon);
            iv_item_live_history_online = (ImageView) itemView.findViewById(R.id.iv_item_live_history_online);
            Tv_item_live_history_nick = (TextView) itemView.findViewById(R.id.Tv_item_live_history_nick);
            tv_item_live_history_online = (TextView) itemView.findViewById(R.id.tv_item_live_history_online);
            ll_item_live_history_bacground = (LinearLayout) itemView.findViewById(R.id.ll_item_live_history_bacground);
            iv_vip_level = (ImageView) itemView.findViewById(R.id.iv_vip_level);
        }

    }
}
