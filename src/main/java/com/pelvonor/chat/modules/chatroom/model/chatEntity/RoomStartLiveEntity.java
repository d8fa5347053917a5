package com.pelvonor.chat.modules.chatroom.model.chatEntity;

import com.alibaba.fastjson.JSONObject;
import com.pelvonor.chat.modules.chatroom.module.MsgTypeEnum;

/**
 * 主播开播：发送者为主播，提示文字在 msg.content
 */
public class RoomStartLiveEntity extends CommonChatEntity {

    public RoomStartLiveEntity(UIType uiType, String roomId, String data) {
        super(uiType, MsgTypeEnum.ROOM_START_LIVE.getKey(), data);
        this.room_id = roomId;
        try {
            JSONObject json = JSONObject.parseObject(data);
            JSONObject msg = json == null ? null : json.getJSONObject("msg");
            if (msg != null) {
                setContent(msg.getString("content"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
