/*
 * Wraps an animated-face message. The JSON constructor parses the packet, copies data.file_name
 * onto the message and saves it. showMessage clears the bubble and adds a 100 dp square image. It
 * loads the picture only when a name is set, then shows the send and pay status.
 */
package com.pelvonor.chat.common.im.model;

import android.content.Context;
import android.widget.ImageView;

import com.pelvonor.chat.common.im.IInterface.LKMessageType;
import com.pelvonor.chat.common.util.ScreenUtil;
import com.pelvonor.chat.utils.OtherUtils;
import com.tencent.qcloud.timchat.adapters.ChatAdapter;

import org.json.JSONObject;

/**
 * An animated face, msg_type 16; data.file_name names the picture.
 */
public class LKCustomGifFaceMessage extends Message {

    public LKCustomGifFaceMessage(LKMessage message) {
        this.message = message;
    }

    public LKCustomGifFaceMessage(JSONObject json) {
        message = parseMessage(json, LKMessageType.gif_face);
        JSONObject data = json.optJSONObject("data");
        // With no data object the name stays null, so no picture loads. A data object that lacks
        // file_name yields "" from optString instead.
        message.setGif_file_name(data != null ? data.optString("file_name") : null);
        save();
    }

    @Override
    public String getSummary() {
        return "[表情]";
    }

    @Override
    public void showMessage(ChatAdapter.ViewHolder viewHolder, Context context) {
        clearView(viewHolder);
        ImageView imageView = new ImageView(context);
        int size = ScreenUtil.dip2px(100);
        getBubbleView(viewHolder).addView(imageView, size, size);
        if (message.getGif_file_name() != null) {
            OtherUtils.displayImage(context, OtherUtils.getFileUrl(message.getGif_file_name()), imageView);
        }
        showStatus(viewHolder);
        showPayStatus(viewHolder);
    }
}
