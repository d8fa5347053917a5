package com.pelvonor.chat.common.im.model;

import android.content.Context;
import android.view.View;

import com.pelvonor.chat.common.im.IInterface.LKMessageType;
import com.tencent.qcloud.timchat.adapters.ChatAdapter;

import org.json.JSONObject;

/**
 * The "typing" signal (msg_type 0) and any type this app does not know. It is never stored and
 * shows nothing in the list.
 */
public class LKCustomMessage extends Message {

    public LKCustomMessage(LKMessage message) {
        this.message = message;
    }

    public LKCustomMessage(JSONObject json) {
        message = parseMessage(json, LKMessageType.typing);
    }

    @Override
    public String getSummary() {
        return "";
    }

    @Override
    public void save() {
    }

    @Override
    public void showMessage(ChatAdapter.ViewHolder viewHolder, Context context) {
        clearView(viewHolder);
        viewHolder.leftPanel.setVisibility(View.GONE);
        viewHolder.rightPanel.setVisibility(View.GONE);
    }
}
