package com.pelvonor.chat.modules.chatroom.model;

/**
 * 房间内当前用户的状态
 */
public enum RoomStateType {
    STATE_UNKNOWN,
    ROOM_LIVE,
    ROOM_VOICE,
    ROOM_WANT_TALK,
    ROOM_TALK,
    ROOM_END_WANT_TALK
}
