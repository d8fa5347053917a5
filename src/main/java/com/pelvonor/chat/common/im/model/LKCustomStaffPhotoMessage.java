/*
 * Wraps a picture message from three sources: a stored LKMessage, an outgoing one for to_uid, or
 * an incoming packet that is parsed and saved. The outgoing constructor sets no photo;
 * setLKCustomPhotoSuccess fills it from the reply. parsePhoto turns packet or reply data into a
 * Photo. showMessage loads a 120 dp centre-cropped square and opens ImageViewActivity on tap.
 */
package com.pelvonor.chat.common.im.model;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.pelvonor.chat.common.im.IInterface.LKMessageType;
import com.pelvonor.chat.common.util.ScreenUtil;
import com.pelvonor.chat.model.Photo;
import com.pelvonor.chat.utils.OtherUtils;
import com.tencent.qcloud.timchat.adapters.ChatAdapter;
import com.tencent.qcloud.timchat.ui.ImageViewActivity;

import org.json.JSONObject;

/**
 * A plain picture (msg_type 18), sent to and from the service staff; data.filename names it.
 */
public class LKCustomStaffPhotoMessage extends Message {

    public LKCustomStaffPhotoMessage(LKMessage message) {
        this.message = message;
    }

    /**
     * 发送构造
     */
    public LKCustomStaffPhotoMessage(String nickname, String avatar, int to_uid) {
        message = newOutgoing(LKMessageType.picture, nickname, avatar, to_uid);
    }

    public LKCustomStaffPhotoMessage(JSONObject json) {
        message = parseMessage(json, LKMessageType.picture);
        message.setPhoto(parsePhoto(json.optJSONObject("data")));
        save();
    }

    /**
     * Prefers filename over url and passes the chosen value through getUrlAfterHostName. With no
     * data, the Photo keeps its default fields.
     */
    private static Photo parsePhoto(JSONObject data) {
        Photo photo = new Photo();
        if (data != null) {
            String filename = data.has("filename") ? data.optString("filename") : data.optString("url");
            photo.setFilename(OtherUtils.getUrlAfterHostName(filename));
        }
        return photo;
    }

    public void setLKCustomPhotoSuccess(JSONObject result) {
        if (message == null) {
            return;
        }
        JSONObject data = result.optJSONObject("msg") != null ? result.optJSONObject("msg").optJSONObject("data") : null;
        message.setPhoto(parsePhoto(data));
        setSendSuccess(result);
    }

    public void setLKCustomPhotoFail() {
        if (message == null) {
            return;
        }
        // A failed send replaces the photo with a new, unfilled Photo before the state changes.
        message.setPhoto(new Photo());
        setSendFail();
    }

    @Override
    public String getSummary() {
        return "[图片]";
    }

    @Override
    public void showMessage(ChatAdapter.ViewHolder viewHolder, final Context context) {
        clearView(viewHolder);
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        int size = ScreenUtil.dip2px(120);
        getBubbleView(viewHolder).addView(imageView, size, size);
        // filename is final so the click listener can capture it. A missing photo or empty name
        // leaves the image blank and adds no click handler.
        final String filename = message.getPhoto() != null ? message.getPhoto().getFilename() : null;
        if (filename != null && !filename.isEmpty()) {
            OtherUtils.displayImage(context, OtherUtils.getFileUrl(filename), imageView);
            getBubbleView(viewHolder).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, ImageViewActivity.class);
                    intent.putExtra("filename", filename);
                    context.startActivity(intent);
                }
            });
        }
        showStatus(viewHolder);
        showPayStatus(viewHolder);
    }
}
