/*
 * Wraps a system message whose text and links live in custom_content. The JSON constructor stores
 * data as text and saves. getSummary and showMessage each parse that text again through
 * NoticeText: the first for a flat string, the second for a spannable with clickable links.
 */
package com.pelvonor.chat.common.im.model;

import android.content.Context;
import android.graphics.Color;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.widget.TextView;

import com.pelvonor.chat.common.im.IInterface.LKMessageType;
import com.tencent.qcloud.timchat.adapters.ChatAdapter;
import com.tencent.qcloud.timchat.model.NoticeText;

import org.json.JSONObject;

/**
 * A system message with links (msg_type 17); its whole data object is kept as custom_content and
 * read by NoticeText.
 */
public class LKCustomSystemMessage extends Message {

    public LKCustomSystemMessage(LKMessage message) {
        this.message = message;
    }

    public LKCustomSystemMessage(JSONObject json) {
        message = parseMessage(json, LKMessageType.custom);
        JSONObject data = json.optJSONObject("data");
        // A packet without data stores "{}", so NoticeText always gets a JSON object text to read.
        message.setCustom_content(data != null ? data.toString() : "{}");
        save();
    }

    @Override
    public String getSummary() {
        String text = new NoticeText(message.getCustom_content()).getFromateString();
        return text == null ? "" : text;
    }

    @Override
    public void showMessage(ChatAdapter.ViewHolder viewHolder, Context context) {
        clearView(viewHolder);
        TextView textView = new TextView(context);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        textView.setTextColor(isSelf() ? Color.WHITE : Color.BLACK);
        textView.setText(new NoticeText(message.getCustom_content()).getSpannable(context));
        // LinkMovementMethod lets clicks on the spans reach their handlers. Without it the links
        // would render but not respond.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        getBubbleView(viewHolder).addView(textView);
        showStatus(viewHolder);
        showPayStatus(viewHolder);
    }
}
