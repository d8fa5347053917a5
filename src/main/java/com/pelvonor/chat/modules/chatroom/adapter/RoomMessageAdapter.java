package com.pelvonor.chat.modules.chatroom.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvonor.chat.common.im.model.LKChatMessage;
import com.pelvonor.chat.common.im.other.LkMessageUtil;
import com.pelvonor.chat.common.util.ScreenUtil;
import com.pelvonor.chat.customview.CenterImageSpan;
import com.pelvonor.chat.utils.OtherUtils;
import com.quezhao.huakui.R;
import com.tencent.qcloud.timchat.utils.TimeUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Conversation rows. The uid decides the header: 0 is the system-message entry, -1 the "客服" entry,
 * -2 keeps whatever the row already shows, and any other uid uses the conversation's own nickname
 * and avatar.
 */
public class RoomMessageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<LKChatMessage> list = new ArrayList<>();
    private Context context;
    private OnItemClickLitener mOnItemClickLitener;

    /**
     * Holds the caller's list by reference. Changes to it need a notify call on this adapter to
     * show.
     */
    public RoomMessageAdapter(Context context,List<LKChatMessage> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ConversationViewHolder(LayoutInflater.from(context).inflate(R.layout.item_room_message, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ConversationViewHolder viewHolder = (ConversationViewHolder) holder;
        // The position is stored at bind time, and the click and long-click callbacks report this
        // stored value.
        viewHolder.position = position;
        LKChatMessage conversation = list.get(position);
        // Only pinned rows get the top background, meaning sort above 0 together with isCan_sort.
        int backgroundResId = conversation.getSort() > 0 && conversation.isCan_sort() ?
                R.drawable.conversation_item_top_click_bg : R.drawable.conversation_item_click_bg;
        viewHolder.root.setBackgroundResource(backgroundResId);
        if (conversation.getUid() == 0) {
            // Caps the name width at screen width minus 120dp. For example, a 1080px screen at
            // density 3 gives 1080 - 360 = 720px. A result of 0 or less leaves the current limit
            // in place.
            int maxWidth = ScreenUtil.screenWidth - ScreenUtil.dip2px(120);
            if (maxWidth > 0) {
                viewHolder.tvName.setMaxWidth(maxWidth);
            }
            viewHolder.tvName.setTextColor(context.getResources().getColor(R.color.black80));
            // The placeholder "logo" text is covered by the icon span. The span runs from index 4
            // (end of "系统消息") to index 8, so those four characters draw as one 15dp icon.
            String logo = "logo";
            String name = "系统消息" + logo;
            SpannableString spanName = new SpannableString(name);
            Drawable drawable = context.getResources().getDrawable(R.drawable.xiaoxi_guanfang_icon);
            int logoWidth = OtherUtils.dpToPx(15);
            drawable.setBounds(0, 0, logoWidth, logoWidth);
            spanName.setSpan(new CenterImageSpan(drawable, ImageSpan.ALIGN_BASELINE), "系统消息".length(), name.length(), Spannable
                    .SPAN_EXCLUSIVE_EXCLUSIVE);
            viewHolder.tvName.setText(spanName);
            viewHolder.avatar.setImageResource(R.drawable.system_message);
        } else if (conversation.getUid() == -1) {
            int maxWidth = ScreenUtil.screenWidth - ScreenUtil.dip2px(120);
            if (maxWidth > 0) {
                viewHolder.tvName.setMaxWidth(maxWidth);
            }
            viewHolder.tvName.setTextColor(context.getResources().getColor(R.color.black80));
            String logo = "logo";
            String name = "客服" + logo;
            SpannableString spanName = new SpannableString(name);
            Drawable drawable = context.getResources().getDrawable(R.drawable.xiaoxi_guanfang_icon);
            int logoWidth = OtherUtils.dpToPx(15);
            drawable.setBounds(0, 0, logoWidth, logoWidth);
            // The same layout as the system entry: the span starts at index 2, after "客服", and
            // covers the "logo" placeholder.
            spanName.setSpan(new CenterImageSpan(drawable, ImageSpan.ALIGN_BASELINE), "客服".length(), name.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            viewHolder.tvName.setText(spanName);
            viewHolder.avatar.setImageResource(R.drawable.customer_avatar);
        } else if (conversation.getUid() == -2) {
            // uid -2 不更新名字和头像
        } else {
            viewHolder.tvName.setTextColor(context.getResources().getColor(R.color.black80));
            viewHolder.tvName.setText(conversation.getNickname());
            viewHolder.avatar.setImageURI(OtherUtils.getFileUrl(conversation.getAvatar()));
        }
        // A non-empty draft takes precedence over the last message content. getLast_msg() must not
        // return null here.
        if (conversation.getLast_msg().getDraft() == null || conversation.getLast_msg().getDraft().isEmpty()) {
            viewHolder.lastMessage.setText(conversation.getLast_msg().getContent());
        } else {
            viewHolder.lastMessage.setText(LkMessageUtil.getDraft(conversation.getLast_msg().getDraft()));
        }
        long timestamp = conversation.getLast_time();
        // A last time of 0 means there is no time to show. GONE removes the label's space as well.
        if (timestamp != 0) {
            viewHolder.time.setVisibility(View.VISIBLE);
            viewHolder.time.setText(TimeUtil.getTimeStrMill(timestamp));
        } else {
            viewHolder.time.setVisibility(View.GONE);
        }
        long unread = conversation.getUnreads();
        // INVISIBLE keeps the badge's space when nothing is unread. Below 10 uses the point1
        // background, and 10 or more uses point2. Above 99 the count is replaced by the time_more
        // string, so 150 never shows as "150".
        if (unread <= 0) {
            viewHolder.unread.setVisibility(View.INVISIBLE);
        } else {
            viewHolder.unread.setVisibility(View.VISIBLE);
            String unreads = String.valueOf(unread);
            if (unread < 10) {
                viewHolder.unread.setBackgroundResource(R.drawable.point1);
            } else {
                viewHolder.unread.setBackgroundResource(R.drawable.point2);
                if (unread > 99) {
                    unreads = context.getResources().getString(R.string.time_more);
                }
            }
            viewHolder.unread.setText(unreads);
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    class ConversationViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

        public int position;
        public LinearLayout root;
        public TextView tvName;
        public SimpleDraweeView avatar;
        public TextView lastMessage;
        public TextView time;
        public TextView unread;

        public ConversationViewHolder(View itemView) {
            super(itemView);
            root = (LinearLayout) itemView.findViewById(R.id.root);
            tvName = (TextView) itemView.findViewById(R.id.name);
            avatar = (SimpleDraweeView) itemView.findViewById(R.id.avatar);
            lastMessage = (TextView) itemView.findViewById(R.id.last_message);
            time = (TextView) itemView.findViewById(R.id.message_time);
            unread = (TextView) itemView.findViewById(R.id.unread_num);

            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (mOnItemClickLitener != null) {
                mOnItemClickLitener.onItemClick(v, position);
            }
        }

        @Override
        public boolean onLongClick(View v) {
            if (mOnItemClickLitener != null) {
                mOnItemClickLitener.onItemLongClick(v, position);
            }
            // Returns false, so the long press is not consumed and a click can still be delivered
            // when the finger lifts.
            return false;
        }
    }

    /**
     * Both callbacks receive the adapter position stored when the row was last bound.
     */
    public interface OnItemClickLitener {
        void onItemClick(View view, int position);

        void onItemLongClick(View view, int position);
    }

    public void setOnItemClickLitener(OnItemClickLitener mOnItemClickLitener) {
        this.mOnItemClickLitener = mOnItemClickLitener;
    }

}
