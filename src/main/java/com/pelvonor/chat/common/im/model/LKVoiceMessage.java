/*
 * Wraps a voice message. An outgoing one is built with its duration for to_uid; an incoming packet
 * supplies url and duration and is saved. On send success, the reply data may carry the uploaded
 * url, which replaces voice_path before save. showMessage draws a duration label and wires a tap
 * to MediaUtil playback, changing the label's symbol while playing.
 */
package com.pelvonor.chat.common.im.model;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvonor.chat.common.im.IInterface.LKMessageType;
import com.pelvonor.chat.utils.OtherUtils;
import com.tencent.qcloud.timchat.adapters.ChatAdapter;
import com.tencent.qcloud.timchat.utils.MediaUtil;

import org.json.JSONObject;

/**
 * A voice message, msg_type 15: voice_path is the uploaded file, voice_duration its length in
 * seconds. A tap plays it.
 */
public class LKVoiceMessage extends Message {

    public LKVoiceMessage(LKMessage message) {
        this.message = message;
    }

    /**
     * 发送构造
     */
    public LKVoiceMessage(String nickname, String avatar, long duration, int to_uid) {
        message = newOutgoing(LKMessageType.audio, nickname, avatar, to_uid);
        message.setVoice_duration(duration);
    }

    /**
     * 接收构造: data holds url and duration.
     */
    public LKVoiceMessage(JSONObject json) {
        message = parseMessage(json, LKMessageType.audio);
        JSONObject data = json.optJSONObject("data");
        if (data != null) {
            message.setVoice_path(data.optString("url"));
            message.setVoice_duration(data.optLong("duration"));
        }
        save();
    }

    public void setLKVoiceMessageSuccess(JSONObject result) {
        if (message == null) {
            return;
        }
        // setSendSuccess returns the reply's data object, possibly null. voice_path changes only
        // when that data has a url key, so a reply without one keeps the current path.
        JSONObject data = setSendSuccess(result);
        if (data != null && data.has("url")) {
            message.setVoice_path(data.optString("url"));
        }
        // Saves after the url update so the stored copy carries the uploaded path.
        save();
    }

    public void setLKVoiceMessageFail() {
        if (message == null) {
            return;
        }
        setSendFail();
    }

    @Override
    public String getSummary() {
        return "[语音]";
    }

    @Override
    public void showMessage(ChatAdapter.ViewHolder viewHolder, Context context) {
        clearView(viewHolder);
        LinearLayout layout = new LinearLayout(context);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        final TextView textView = new TextView(context);
        textView.setTextColor(isSelf() ? Color.WHITE : Color.BLACK);
        // Example: a 7-second voice reads as the play symbol followed by 7 and a double quote.
        textView.setText("\u25B6 " + message.getVoice_duration() + "\"");
        layout.addView(textView);
        getBubbleView(viewHolder).addView(layout);
        getBubbleView(viewHolder).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checked at tap time, not draw time, so a voice that gets its url after a
                // successful send becomes playable without redrawing.
                if (message.getVoice_path() == null || message.getVoice_path().isEmpty()) {
                    return;
                }
                textView.setText("\u25A0 " + message.getVoice_duration() + "\"");
                // The listener is set before play so the stop callback can restore this row's
                // label.
                MediaUtil.getInstance().setEventListener(new MediaUtil.EventListener() {
                    @Override
                    public void onStop() {
                        textView.setText("\u25B6 " + message.getVoice_duration() + "\"");
                    }
                });
                MediaUtil.getInstance().play(OtherUtils.getFileUrl(message.getVoice_path()));
            }
        });
        showStatus(viewHolder);
        showPayStatus(viewHolder);
    }
}
