package com.pelvonor.chat.modules.chatroom.model.chatEntity;

import com.alibaba.fastjson.JSONObject;
import com.pelvonor.chat.modules.chatroom.module.MsgTypeEnum;

/**
 * 房间文字聊天：发送者和点赞/观看数由 CommonChatEntity 解析，正文在 msg.content
 */
public class RoomTextEntity extends CommonChatEntity {

    public RoomTextEntity(UIType uiType, String roomId, String data) {
        this(uiType, MsgTypeEnum.TEXT_TYPE.getKey(), roomId, data);
    }

    protected RoomTextEntity(UIType uiType, String msgType, String roomId, String data) {
        super(uiType, msgType, data);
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
