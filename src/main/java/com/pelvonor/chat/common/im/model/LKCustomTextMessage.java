/*
 * Wraps a text message in one of three ways: a stored LKMessage, an outgoing one built with its
 * content for to_uid, or an incoming packet that is parsed and saved. The success and failure
 * handlers only pass on to setSendSuccess or setSendFail after a null check. repeat hands this
 * message to ChatActivity.repeatMessage.
 */
package com.pelvonor.chat.common.im.model;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.pelvonor.chat.common.im.IInterface.LKMessageType;
import com.tencent.qcloud.timchat.adapters.ChatAdapter;
import com.tencent.qcloud.timchat.ui.ChatActivity;

import org.json.JSONObject;

/**
 * Paid text message, msg_type 1.
 */
public class LKCustomTextMessage extends Message {

    public LKCustomTextMessage(LKMessage message) {
        this.message = message;
    }

    /**
     * 发送构造
     */
    public LKCustomTextMessage(String content, int to_uid, String nickname, String avatar) {
        message = newOutgoing(LKMessageType.text, nickname, avatar, to_uid);
        message.setMsg_content(content);
    }

    /**
     * 接收构造: {"type":"text", ..., "data":{"data_type":"text","content":"..."}}
     */
    public LKCustomTextMessage(JSONObject json) {
        message = parseMessage(json, LKMessageType.text);
        JSONObject data = json.optJSONObject("data");
        // Content comes from data.content when data exists, else from a top-level content key.
        // optString makes either missing key give "" rather than null.
        message.setMsg_content(data != null ? data.optString("content") : json.optString("content"));
        save();
    }

    public void setLKCustomTextMessageSuccess(JSONObject result) {
        if (message == null) {
            return;
        }
        setSendSuccess(result);
    }

    public void setLKCustomTextMessageFail() {
        if (message == null) {
            return;
        }
        setSendFail();
    }

    @Override
    public String getSummary() {
        // Returns the content as it stands, so a message with no content set gives null here.
        return message.getMsg_content();
    }

    @Override
    public void showMessage(ChatAdapter.ViewHolder viewHolder, Context context) {
        clearView(viewHolder);
        TextView textView = new TextView(context);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        textView.setTextColor(isSelf() ? Color.WHITE : Color.BLACK);
        textView.setText(message.getMsg_content());
        getBubbleView(viewHolder).addView(textView);
        showStatus(viewHolder);
        showPayStatus(viewHolder);
    }

    @Override
    public void repeat(Context context) {
        // Does nothing when the context is not a ChatActivity.
        if (context instanceof ChatActivity) {
            ((ChatActivity) context).repeatMessage(this);
        }
    }
}
