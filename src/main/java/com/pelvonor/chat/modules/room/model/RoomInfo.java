/*
 * A pair of plain strings with getters and setters. The value is untyped text, so any parsing by
 * key falls to the caller.
 */
package com.pelvonor.chat.modules.room.model;

/**
 * 房间信息变更消息：key 为变更项（room_title、room_notice、room_pwd...），value 为新值
 */
public class RoomInfo {
    private String key;
    private String value;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
