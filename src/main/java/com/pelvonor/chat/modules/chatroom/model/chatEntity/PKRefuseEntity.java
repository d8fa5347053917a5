package com.pelvonor.chat.modules.chatroom.model.chatEntity;

import com.pelvonor.chat.modules.chatroom.module.MsgTypeEnum;

/**
 * 对方拒绝PK：from_user 为拒绝的一方
 */
public class PKRefuseEntity extends PKCommonChatEntity {

    public PKRefuseEntity(UIType type, String roomId, String data) {
        super(type, data);
        this.room_id = roomId;
        this.setType(MsgTypeEnum.PK_REFUSE.getKey());
    }
}
