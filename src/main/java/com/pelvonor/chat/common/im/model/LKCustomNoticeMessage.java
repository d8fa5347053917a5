/*
 * Turns an incoming notice packet into a message. getType picks the LKMessageType from the
 * packet's type string, and data.uid backs up a zero msg_uid. Because save does nothing and
 * showMessage hides both panels, a notice that reaches the list takes no visible row.
 */
package com.pelvonor.chat.common.im.model;

import android.content.Context;
import android.view.View;

import com.pelvonor.chat.common.im.IInterface.LKMessageType;
import com.tencent.qcloud.timchat.adapters.ChatAdapter;

import org.json.JSONObject;

/**
 * Notices pushed to the user (photo_pay, video_pay, user_relation ...), msg_type 7 to 13. They are
 * not stored; the chat screen only refreshes from them. The raw JSON is kept as custom_content.
 */
public class LKCustomNoticeMessage extends Message {

    public LKCustomNoticeMessage(LKMessage message) {
        this.message = message;
    }

    public LKCustomNoticeMessage(JSONObject json) {
        message = parseMessage(json, getType(json.optString("type")));
        JSONObject data = json.optJSONObject("data");
        // Fills msg_uid only when parseMessage left it 0 and data carries uid. An existing
        // non-zero value always wins.
        if (data != null && data.has("uid") && message.getMsg_uid() == 0) {
            message.setMsg_uid(data.optLong("uid"));
        }
        message.setCustom_content(json.toString());
    }

    /**
     * Any type string not listed falls back to the generic notice type. This includes "" from a
     * packet that has no type key.
     */
    private static int getType(String type) {
        switch (type) {
            case "user_gift_log":
                return LKMessageType.user_gift_log;
            case "photo_pay":
                return LKMessageType.photo_pay;
            case "video_pay":
                return LKMessageType.video_pay;
            case "user_block":
                return LKMessageType.user_block;
            case "user_relation":
                return LKMessageType.user_relation;
            case "user_bag_new_item":
                return LKMessageType.user_bag_new_item;
            default:
                return LKMessageType.notice;
        }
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
