/*
 * Turns each Message in the adapter's list into a chat row. A row's views are looked up once, kept
 * in a ViewHolder stored as the view's tag, and handed to the Message, which draws itself into
 * them. The adapter itself handles only two things: the time line, found by comparing each
 * message's timestamp with the row above it, and the retry tap on the error icon.
 */
package com.tencent.qcloud.timchat.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvonor.chat.common.im.model.Message;
import com.quezhao.huakui.R;
import com.tencent.qcloud.timchat.utils.TimeUtil;

import java.util.List;

/**
 * Rows of the chat screen. Every row holds a peer side (left) and an own side (right); each
 * Message fills the side it belongs to. A time line shows above a message sent more than five
 * minutes after the one before it.
 */
public class ChatAdapter extends ArrayAdapter<Message> {

    /**
     * Five minutes in milliseconds (300000). The gap must be strictly larger: a message 300000 ms
     * after the previous one hides its time, and one at 300001 ms shows it.
     */
    private static final long TIME_GAP = 5 * 60 * 1000;

    private final int resourceId;

    public ChatAdapter(Context context, int resource, List<Message> objects) {
        super(context, resource, objects);
        resourceId = resource;
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        View view;
        final ViewHolder viewHolder;
        // A recycled row already carries its ViewHolder in the tag set below, so the findViewById
        // lookups run only once per inflated row.
        if (convertView != null) {
            view = convertView;
            viewHolder = (ViewHolder) view.getTag();
        } else {
            view = LayoutInflater.from(getContext()).inflate(resourceId, null);
            viewHolder = new ViewHolder();
            viewHolder.leftMessage = (RelativeLayout) view.findViewById(R.id.leftMessage);
            viewHolder.rightMessage = (RelativeLayout) view.findViewById(R.id.rightMessage);
            viewHolder.leftPanel = (RelativeLayout) view.findViewById(R.id.leftPanel);
            viewHolder.rightPanel = (RelativeLayout) view.findViewById(R.id.rightPanel);
            viewHolder.sending = (ProgressBar) view.findViewById(R.id.sending);
            viewHolder.error = (ImageView) view.findViewById(R.id.sendError);
            viewHolder.systemMessage = (TextView) view.findViewById(R.id.systemMessage);
            viewHolder.time = (TextView) view.findViewById(R.id.messageTime);
            viewHolder.leftAvatar = (SimpleDraweeView) view.findViewById(R.id.leftAvatar);
            viewHolder.rightAvatar = (SimpleDraweeView) view.findViewById(R.id.rightAvatar);
            viewHolder.leftPay = (TextView) view.findViewById(R.id.leftPay);
            viewHolder.rightPay = (TextView) view.findViewById(R.id.rightPay);
            view.setTag(viewHolder);
        }
        final Message data = getItem(position);
        if (data != null) {
            // Drawing the content is left to the Message, which receives the holder with all its
            // views already looked up.
            data.showMessage(viewHolder, getContext());
            long timestamp = data.getMessage().getTimestamp();
            // The first row has no predecessor, so it always shows its time. Later rows compare
            // against the item directly above, not against the last row that showed a time.
            Message previous = position > 0 ? getItem(position - 1) : null;
            if (previous == null || timestamp - previous.getMessage().getTimestamp() > TIME_GAP) {
                viewHolder.time.setVisibility(View.VISIBLE);
                viewHolder.time.setText(TimeUtil.getChatTimeStr(timestamp));
            } else {
                viewHolder.time.setVisibility(View.GONE);
            }
            // The listener is set again on every bind, so a recycled row retries the message it
            // now shows rather than the one it was created for.
            viewHolder.error.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    data.repeat(getContext());
                }
            });
        }
        return view;
    }

    /**
     * Public so that Message implementations can reach the views. It is filled once when a row is
     * inflated and reused for every later bind of that row.
     */
    public static class ViewHolder {
        public RelativeLayout leftMessage;
        public RelativeLayout rightMessage;
        public RelativeLayout leftPanel;
        public RelativeLayout rightPanel;
        public ProgressBar sending;
        public ImageView error;
        public TextView systemMessage;
        public TextView time;
        public SimpleDraweeView leftAvatar;
        public SimpleDraweeView rightAvatar;
        public TextView leftPay;
        public TextView rightPay;
    }
}
