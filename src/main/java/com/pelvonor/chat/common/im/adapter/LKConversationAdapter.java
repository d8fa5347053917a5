package com.pelvonor.chat.common.im.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvonor.chat.common.im.model.LKChatMessage;
import com.pelvonor.chat.common.im.other.LkMessageUtil;
import com.pelvonor.chat.common.util.ScreenUtil;
import com.pelvonor.chat.customview.CenterImageSpan;
import com.pelvonor.chat.modules.homepage.HomepageActivity;
import com.pelvonor.chat.utils.OtherUtils;
import com.quezhao.huakui.R;
import com.tencent.qcloud.timchat.utils.TimeUtil;

import java.util.List;

public class LKConversationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public static final String TAG = "LKConversationAdapter";
    private List<LKChatMessage> mLkChatMessageList;
    private Context mContext;
    private int resourceId;

    public LKConversationAdapter(Context context, int textViewResourceId, List<LKChatMessage> objects) {
        resourceId = textViewResourceId;
        mContext = context;
        mLkChatMessageList = objects;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // With a null parent, the row layout's own layout_width and layout_height are dropped, and
        // RecyclerView gives the row default layout params.
        View view = LayoutInflater.from(parent.getContext()).inflate(resourceId, null);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // This sits outside the try, so an out-of-range position throws to the caller.
        final LKChatMessage data = mLkChatMessageList.get(position);

        // Any exception stops binding at that point and is only printed. This includes a null
        // chat_type or a null last_msg. The views not yet set keep what the recycled holder showed
        // before.
        try {
            ((ViewHolder) holder).itemView.setTag(position);

            ((ViewHolder) holder).root.setBackgroundResource(
                    data.getSort() > 0 && data.isCan_sort()
                            ? R.drawable.conversation_item_top_click_bg
                            : R.drawable.conversation_item_click_bg
            );



            switch (data.getChat_type()) {
                case "system": {
                    // Reserves 120dp of the screen width for the rest of the row. The limit is
                    // applied only when the result is positive, so very narrow screens keep the
                    // previous max width.
                    int maxWidth = ScreenUtil.screenWidth - ScreenUtil.dip2px(120);
                    if (maxWidth > 0)
                        ((ViewHolder) holder).tvName.setMaxWidth(maxWidth);
                    ((ViewHolder) holder).tvName.setTextColor(mContext.getResources().getColor(R.color.black80));

                    // The text "logo" only reserves room for the icon span. The span starts at 4,
                    // the length of "系统消息", so on an 8-character string it covers characters 4 to
                    // 8.
                    String name = "系统消息" + "logo";
                    SpannableString ss = new SpannableString(name);

                    // 图片
                    Drawable drawable = mContext.getResources().getDrawable(R.drawable.xiaoxi_guanfang_icon);
                    int width = OtherUtils.dpToPx(15);
                    int height = OtherUtils.dpToPx(15);
                    drawable.setBounds(0, 0, width, height);
                    CenterImageSpan span = new CenterImageSpan(drawable, ImageSpan.ALIGN_BASELINE);
                    int start = 4;
                    int end = ss.length();
                    ss.setSpan(span, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                    ((ViewHolder) holder).tvName.setText(ss);
                    ((ViewHolder) holder).avatar.setImageResource(R.drawable.system_message);
                }
                break;
                case "-1": {

                    int maxWidth = ScreenUtil.screenWidth - ScreenUtil.dip2px(120);
                    if (maxWidth > 0)
                        ((ViewHolder) holder).tvName.setMaxWidth(maxWidth);
                    ((ViewHolder) holder).tvName.setTextColor(mContext.getResources().getColor(R.color.black80));

                    // Here the label is 2 characters, so the icon span covers characters 2 to 6 of
                    // the 6-character string.
                    String name = "客服" + "logo";
                    SpannableString ss = new SpannableString(name);

                    // 图片
                    Drawable drawable = mContext.getResources().getDrawable(R.drawable.xiaoxi_guanfang_icon);
                    int width = OtherUtils.dpToPx(15);
                    int height = OtherUtils.dpToPx(15);
                    drawable.setBounds(0, 0, width, height);
                    CenterImageSpan span = new CenterImageSpan(drawable, ImageSpan.ALIGN_BASELINE);
                    int start = 2;
                    int end = ss.length();
                    ss.setSpan(span, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                    ((ViewHolder) holder).tvName.setText(ss);
                    ((ViewHolder) holder).avatar.setImageResource(R.drawable.customer_avatar);
                    ((ViewHolder) holder).lastMessage.setVisibility(View.GONE);
                }
                break;
                // Sets no name or avatar. Only the last message, time and unread badge below are
                // bound for this row.
                case "-2":
                    break;
                default: {
                    ((ViewHolder) holder).lastMessage.setVisibility(View.VISIBLE);
                    ((ViewHolder) holder).tvName.setTextColor(Color.BLACK);

                    ((ViewHolder) holder).tvName.setText(data.getNickname());
                    ((ViewHolder) holder).avatar.setImageURI(OtherUtils.getFileUrl(data.getAvatar()));
                    ((ViewHolder) holder).avatar.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(mContext, HomepageActivity.class);
                            // The uid is narrowed from long to int for the extra.
                            intent.putExtra("uid", (int) data.getUid());
                            mContext.startActivity(intent);
                        }
                    });
                }
                break;
            }

            // A non-empty draft is shown instead of the last message content. An empty draft
            // counts as no draft.
            if ((data.getLast_msg().getDraft() != null && !data.getLast_msg().getDraft().isEmpty())) {
                ((ViewHolder) holder).lastMessage.setText(LkMessageUtil.getDraft(data.getLast_msg().getDraft()));
            } else {
                ((ViewHolder) holder).lastMessage.setText(data.getLast_msg().getContent());
            }

            // A last_time of 0 hides the time view.
            if (data.getLast_time() != 0) {
                ((ViewHolder) holder).time.setVisibility(View.VISIBLE);
                ((ViewHolder) holder).time.setText(TimeUtil.getTimeStrMill(data.getLast_time()));
            } else ((ViewHolder) holder).time.setVisibility(View.GONE);

            final long unRead = data.getUnreads();
            // INVISIBLE rather than GONE keeps the badge's space, so the row layout does not
            // shift.
            if (unRead <= 0) {
                ((ViewHolder) holder).unread.setVisibility(View.INVISIBLE);
            } else {
                ((ViewHolder) holder).unread.setVisibility(View.VISIBLE);

                String num = String.valueOf(unRead);
                // For example, 7 shows "7" on point1 and 42 shows "42" on point2. 150 also uses
                // point2 but shows the time_more string instead of the number.
                if (unRead < 10) {
                    ((ViewHolder) holder).unread.setBackgroundResource(R.drawable.point1);
                } else {
                    ((ViewHolder) holder).unread.setBackgroundResource(R.drawable.point2);
                    if (unRead > 99)
                        num = mContext.getResources().getString(R.string.time_more);
                }
                ((ViewHolder) holder).unread.setText(num);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return mLkChatMessageList.size();
    }


    class ViewHolder extends RecyclerView.ViewHolder {

        private RelativeLayout root;

        private SimpleDraweeView avatar;

        private TextView tvName, lastMessage, time, unread;

        /**
         * This shadows RecyclerView.ViewHolder.itemView, and both refer to the same inflated view.
         */
        private View itemView;

        public ViewHolder(View view) {
            super(view);
            itemView = view;
            root = (RelativeLayout) view.findViewById(R.id.root);
            tvName = (TextView) view.findViewById(R.id.name);
            avatar = (SimpleDraweeView) view.findViewById(R.id.avatar);
            lastMessage = (TextView) view.findViewById(R.id.last_message);
            time = (TextView) view.findViewById(R.id.message_time);
            unread = (TextView) view.findViewById(R.id.unread_num);
        }
    }
}
