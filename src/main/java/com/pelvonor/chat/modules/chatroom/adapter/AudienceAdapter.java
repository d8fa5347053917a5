/*
 * Shows chat room members as badges. Each row has a circular avatar, a wealth level icon, a frame
 * chosen by fan club membership or wealth level, and a noble badge when the member has one. The
 * constructor keeps the caller's list itself, so addAll and clear change that same list. Taps and
 * long taps are passed by row position to an optional OnRecyclerViewListener.
 */
package com.pelvonor.chat.modules.chatroom.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.config.preference.ImageRes;
import com.pelvonor.chat.modules.chatroom.module.ChatRoomMemberList;
import com.pelvonor.chat.utils.OtherUtils;
import com.quezhao.huakui.R;

import java.util.List;

public class AudienceAdapter extends RecyclerView.Adapter {
    private static final String TAG = "AudienceAdapter";

    private List<ChatRoomMemberList.ChatRoomMember> list;
    private Context context;

    /**
     * Row callbacks. The value returned by onItemLongClick becomes the long-click result, so
     * returning true consumes the event.
     */
    public interface OnRecyclerViewListener {
        void onItemClick(int position);

        boolean onItemLongClick(int position);
    }

    private OnRecyclerViewListener onRecyclerViewListener;

    public void setOnRecyclerViewListener(OnRecyclerViewListener onRecyclerViewListener) {
        this.onRecyclerViewListener = onRecyclerViewListener;
    }

    public AudienceAdapter(Context context, List<ChatRoomMemberList.ChatRoomMember> list) {
        this.list = list;
        this.context = context;
    }

    /**
     * New members go after the current last index. An empty lastList changes nothing and sends no
     * notification.
     */
    public void addAll(List<ChatRoomMemberList.ChatRoomMember> lastList) {
        int lastIndex = this.list.size();
        if (this.list.addAll(lastList)) {
            notifyItemRangeInserted(lastIndex, lastList.size());
        }
    }

    public void clear() {
        list.clear();
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new PersonViewHolder(LayoutInflater.from(context).inflate(R.layout.room_audience_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final PersonViewHolder viewHolder = (PersonViewHolder) holder;

        // The position is stored on the holder so its click handlers can report which row was
        // tapped.
        viewHolder.position = position;
        int level = 0;
        String headUrl = null;
        int oldlevel = 0;

        ChatRoomMemberList.ChatRoomMember member = list.get(position);
        headUrl = member.getAvatar();
        oldlevel = member.getWealth_level();
        // For the signed-in user, the avatar saved in preferences replaces the one from the member
        // list. If the chosen URL is empty, no image is loaded and the view is left as it was.
        if (member.getId() == PreferenceManager.getInstance().getUserId()) {
            headUrl = PreferenceManager.getInstance().getUserAvatar();
        }
        if (!TextUtils.isEmpty(headUrl)) {
            OtherUtils.glideLoadCircleImage(headUrl, viewHolder.headImageView, context);
        }

        // Levels beyond the table are clamped to the last index of imageWealthRes, so they reuse
        // the top icon.
        level = Math.min(oldlevel, ImageRes.imageWealthRes.length - 1);
        viewHolder.levelImageView.setImageResource(ImageRes.imageWealthRes[level]);

        // Frames group levels by tens, with multiples of ten falling into the lower group. Level
        // 25 gives 25/10 = 2, level 20 becomes 19 and gives 1, and level 0 becomes -1, which
        // integer division also maps to 0.
        int index = Math.min(oldlevel, ImageRes.imageWealthRes.length - 1);
        index = index % 10 == 0 ? index - 1 : index;

        // Fan club members get a fixed frame instead of the level-based one.
        if (member.getIs_join_club().equals("1")) {
            viewHolder.liveBgImageView.setImageResource(R.drawable.fensiquanquan);
        } else {
            viewHolder.liveBgImageView.setImageResource(ImageRes.imageLiveBg[index / 10]);
        }

        // Noble level n selects imageNoble[n-1], so "3" shows entry 2. An empty or non-positive
        // level hides the badge.
        if (!TextUtils.isEmpty(member.getNoble_level()) && Integer.valueOf(member.getNoble_level()) > 0) {
            viewHolder.mNoble.setVisibility(View.VISIBLE);
            viewHolder.mNoble.setImageResource(ImageRes.imageNoble[Integer.valueOf(member.getNoble_level()) - 1]);
        } else {
            viewHolder.mNoble.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    class PersonViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        public View rootView;
        public ImageView headImageView;
        public ImageView levelImageView;
        public ImageView liveBgImageView;
        public ImageView mNoble;
        /**
         * Set during binding and handed to the listener on clicks.
         */
        public int position;

        public PersonViewHolder(View itemView) {
            super(itemView);

            headImageView = itemView.findViewById(R.id.imageView_header);
            levelImageView = itemView.findViewById(R.id.imageView_level);
            liveBgImageView = itemView.findViewById(R.id.imageView_bg);
            mNoble = itemView.findViewById(R.id.imageView_noble);

            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if (onRecyclerViewListener != null) {
                onRecyclerViewListener.onItemClick(position);
            }
        }

        @Override
        public boolean onLongClick(View view) {
            if (onRecyclerViewListener != null) {
                return onRecyclerViewListener.onItemLongClick(position);
            }
            return false;
        }
    }
}
