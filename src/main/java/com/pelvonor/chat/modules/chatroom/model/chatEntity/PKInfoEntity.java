package com.pelvonor.chat.modules.chatroom.model.chatEntity;

import com.alibaba.fastjson.JSON;
import com.pelvonor.chat.model.PKInfo;

/**
 * PK 进程信息：整条消息即一个 PKInfo
 */
public class PKInfoEntity extends CommonChatEntity {
    private PKInfo pkInfo;

    public PKInfoEntity(UIType type, String msgType, String data) {
        this.ui_type = type;
        this.setType(msgType);
        try {
            pkInfo = JSON.parseObject(data, PKInfo.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public PKInfo getPkInfo() {
        return pkInfo;
    }
}
