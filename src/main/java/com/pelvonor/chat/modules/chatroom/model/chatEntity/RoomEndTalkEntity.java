/*
 * Parses an end-of-private-chat notice from a JSON string into a chat entity and renders it as a
 * system-message line. The constructor reads the target user, the message texts and an optional
 * dialog title and confirm label. getSpannableString later copies msg into the shared content
 * field before building the text.
 */
package com.pelvonor.chat.modules.chatroom.model.chatEntity;

import android.content.Context;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;

import com.alibaba.fastjson.JSONObject;
import com.pelvonor.chat.modules.chatroom.module.MsgTypeEnum;
import com.quezhao.huakui.R;

/**
 * 结束私聊消息实体
 */

public class RoomEndTalkEntity extends CommonChatEntity {

    String to_nickname;
    long to_id;
    String msg;
    String to_user_msg;
    String title;
    String confirm;

    public RoomEndTalkEntity(UIType uiType, String room_id, String content) {
        this.ui_type = uiType;
        this.room_id = room_id;
        // The type key set here is ROOM_MIC_FORCE_OFF, so code that dispatches on the type treats
        // this entity as that message kind.
        setType(MsgTypeEnum.ROOM_MIC_FORCE_OFF.getKey());
        try {
            JSONObject jsonObject = JSONObject.parseObject(content);
            // Every field is read only when a to_user object is present; otherwise the entity
            // keeps just its UI type, room id and type key.
            if (jsonObject.getJSONObject("to_user") != null)
            {
                to_nickname = jsonObject.getJSONObject("to_user").getString("nickname");
                // getLong returns null when id is missing, and unboxing that into the long field
                // throws, so the catch runs and msg, to_user_msg and the dialog texts stay unset.
                to_id=jsonObject.getJSONObject("to_user").getLong("id");
                msg=jsonObject.getString("msg");
                to_user_msg=jsonObject.getString("to_user_msg");
                if (jsonObject.getJSONObject("msg_detail") != null){
                    title= jsonObject.getJSONObject("msg_detail").getString("title");
                    confirm= jsonObject.getJSONObject("msg_detail").getString("confirm");
                }
                setUid(to_id);
                setSenderName(to_nickname);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getTextColor() {
        return R.color.mainColor;
    }

    @Override
    public SpannableStringBuilder getSpannableString(Context context) {
        // Content is set from msg on each call before being read back for the text.
        setContent(msg);
        String labelTag = "系统消息: ";
        String senderName = getContent();
        SpannableString spannableString = new SpannableString(labelTag + senderName);
        return new SpannableStringBuilder(spannableString);
    }

    public String getTo_user_msg() {
        return to_user_msg;
    }

    public long getTo_id() {
        return to_id;
    }

    public String getTitle() {
        return title;
    }

    public String getConfirm() {
        return confirm;
    }
}
