/*
 * Parses a room alert message, keeping only msg.content as the alert text.
 */
package com.pelvonor.chat.modules.chatroom.model.chatEntity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.pelvonor.chat.modules.chatroom.module.MsgTypeEnum;

public class RoomAlertEntity extends CommonChatEntity {

    private String msgContent;

    public RoomAlertEntity(UIType uiType, String roomId, String data) {
        this.ui_type = uiType;
        this.room_id = roomId;
        this.setType(MsgTypeEnum.ROOM_ALERT.getKey());
        try {
            // Null checks on the root object and on msg, together with the catch, mean that bad or
            // partial data leaves msgContent null without throwing.
            JSONObject json = JSON.parseObject(data);
            if (json != null) {
                JSONObject msg = json.getJSONObject("msg");
                if (msg != null) {
                    msgContent = msg.getString("content");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getMsgContent() {
        return msgContent;
    }

    public void setMsgContent(String msgContent) {
        this.msgContent = msgContent;
    }
}
