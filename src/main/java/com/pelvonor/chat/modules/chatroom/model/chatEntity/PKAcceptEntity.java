/*
 * Adds a timeout and an ignore value to the PK user pair that PKCommonChatEntity parses, and tags
 * the message as PK_APPLY.
 */
package com.pelvonor.chat.modules.chatroom.model.chatEntity;

import com.alibaba.fastjson.JSONObject;
import com.pelvonor.chat.modules.chatroom.module.MsgTypeEnum;

public class PKAcceptEntity extends PKCommonChatEntity {

    /**
     * These fields must stay without initializers: Java runs field initializers after super()
     * returns, so an initializer would overwrite the values parseObject set.
     */
    private int timeout;
    private String ignore;

    /**
     * The super constructor already calls the overridden parseObject below, so timeout and ignore
     * are set before this body runs; the type is set afterwards.
     */
    public PKAcceptEntity(UIType type, String roomId, String data){
        super(type, data);

        this.setType(MsgTypeEnum.PK_APPLY.getKey());
    }

    /**
     * Extends the base parse by calling it first and then reading the optional timeout and ignore
     * keys.
     */
    @Override
    protected void parseObject(JSONObject json){
        super.parseObject(json);

        if(json.get("timeout") != null){
            this.setTimeout(json.getIntValue("timeout"));
        }
        if(json.get("ignore") != null){
            this.setIgnore(json.getString("ignore"));
        }
    }

    public int getTimeout() {
        return timeout;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public String getIgnore() {
        return ignore;
    }

    public void setIgnore(String ignore) {
        this.ignore = ignore;
    }
}
