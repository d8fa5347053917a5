package com.pelvonor.chat.modules.chatroom.model.chatEntity;

import com.alibaba.fastjson.JSONObject;
import com.pelvonor.chat.modules.chatroom.module.MsgTypeEnum;

/**
 * 房间里@某人的文字消息：被@的用户 id 在 msg.to_uid
 */
public class RoomUserAtEntity extends RoomTextEntity {
    private String to_uid = "";

    public RoomUserAtEntity(UIType uiType, String roomId, String data) {
        super(uiType, MsgTypeEnum.ROOM_USER_AT.getKey(), roomId, data);
        try {
            JSONObject json = JSONObject.parseObject(data);
            JSONObject msg = json == null ? null : json.getJSONObject("msg");
            if (msg != null && msg.get("to_uid") != null) {
                to_uid = msg.getString("to_uid");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getTo_uid() {
        return to_uid;
    }

    public void setTo_uid(String to_uid) {
        this.to_uid = to_uid;
    }
}
