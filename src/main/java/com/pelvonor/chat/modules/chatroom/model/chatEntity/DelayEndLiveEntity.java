/*
 * Builds the chat entry for a delayed end-of-live notice, with the type fixed to
 * ROOM_DELAY_END_LIVE and the delay read from the payload.
 */
package com.pelvonor.chat.modules.chatroom.model.chatEntity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.pelvonor.chat.modules.chatroom.module.MsgTypeEnum;

/**
 * 延迟下播
 */
public class DelayEndLiveEntity extends CommonChatEntity implements  ChatEntity {
    /**
     * Defaults to 30 and stays 30 when the payload lacks "delay" or fails to parse.
     */
    int delay = 30;
    public DelayEndLiveEntity(UIType type, String roomId, String msg){
        this.ui_type = type;
        this.room_id = roomId;
        setType(MsgTypeEnum.ROOM_DELAY_END_LIVE.getKey());

        try {
            JSONObject jsonObject = JSON.parseObject(msg);

            if(jsonObject.get("delay") != null){
                delay = jsonObject.getIntValue("delay");
            }

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public int getDelay() {
        return delay;
    }
}
