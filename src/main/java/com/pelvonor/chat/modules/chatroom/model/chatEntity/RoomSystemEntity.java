package com.pelvonor.chat.modules.chatroom.model.chatEntity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.DynamicDrawableSpan;

import com.alibaba.fastjson.JSONObject;
import com.pelvonor.chat.customview.CenterImageSpan;
import com.pelvonor.chat.modules.chatroom.module.MsgTypeEnum;

/**
 * 房间系统消息：文字在 msg.content，可带一张图 msg.img（显示在文字前）
 */
public class RoomSystemEntity extends CommonChatEntity {
    private String imgUrl;

    public RoomSystemEntity(UIType uiType, String roomId, String data) {
        this.ui_type = uiType;
        this.room_id = roomId;
        this.setType(MsgTypeEnum.ROOM_SYS_MSG.getKey());
        try {
            JSONObject json = JSONObject.parseObject(data);
            JSONObject msg = json == null ? null : json.getJSONObject("msg");
            if (msg != null) {
                setContent(msg.getString("content"));
                imgUrl = msg.getString("img");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean existImg() {
        return !TextUtils.isEmpty(imgUrl);
    }

    public String getImgUrl() {
        return imgUrl;
    }

    /**
     * img 为 null 时只有文字
     */
    public SpannableStringBuilder getSpannableString(Context context, Bitmap img) {
        String content = getContent() == null ? "" : getContent();
        if (img == null) {
            return new SpannableStringBuilder(content);
        }
        SpannableStringBuilder builder = new SpannableStringBuilder("img " + content);
        Drawable drawable = getSizeDrawable(new BitmapDrawable(context.getResources(), img));
        builder.setSpan(new CenterImageSpan(drawable, DynamicDrawableSpan.ALIGN_BASELINE), 0, 3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return builder;
    }
}
