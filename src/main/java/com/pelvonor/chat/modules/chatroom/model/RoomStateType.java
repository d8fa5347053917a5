package com.pelvonor.chat.modules.chatroom.model;

/**
 * 房间内当前用户的状态；value 为接口参数里的写法
 */
public enum RoomStateType {
    STATE_UNKNOWN("unknown"),
    ROOM_LIVE("live"),
    ROOM_VOICE("voice"),
    ROOM_WANT_TALK("want_talk"),
    ROOM_TALK("talk"),
    ROOM_END_WANT_TALK("end_want_talk");

    private final String value;

    RoomStateType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
