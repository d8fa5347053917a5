/*
 * Wraps a tip message. The JSON constructor takes the content from data.content, or from a
 * top-level content key when data is absent. showMessage hides both chat panels and shows the
 * content in the centred systemMessage view instead of a bubble.
 */
package com.pelvonor.chat.common.im.model;

import android.content.Context;
import android.view.View;

import com.pelvonor.chat.common.im.IInterface.LKMessageType;
import com.tencent.qcloud.timchat.adapters.ChatAdapter;

import org.json.JSONObject;

/**
 * A system tip shown as a centred line in the chat (msg_type 6); not stored.
 */
public class LKCustomTipMessage extends Message {

    public LKCustomTipMessage(LKMessage message) {
        this.message = message;
    }

    public LKCustomTipMessage(JSONObject json) {
        message = parseMessage(json, LKMessageType.tip);
        JSONObject data = json.optJSONObject("data");
        // A data object without content yields "", not the top-level content. The top-level key is
        // read only when data itself is absent.
        message.setMsg_content(data != null ? data.optString("content") : json.optString("content"));
    }

    @Override
    public String getSummary() {
        return message.getMsg_content();
    }

    @Override
    public void save() {
    }

    @Override
    public void showMessage(ChatAdapter.ViewHolder viewHolder, Context context) {
        clearView(viewHolder);
        viewHolder.leftPanel.setVisibility(View.GONE);
        viewHolder.rightPanel.setVisibility(View.GONE);
        viewHolder.systemMessage.setVisibility(View.VISIBLE);
        viewHolder.systemMessage.setText(message.getMsg_content());
    }
}
