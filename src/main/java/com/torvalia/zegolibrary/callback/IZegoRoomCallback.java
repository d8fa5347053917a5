/*
 * Room events, each with its room ID: being kicked out, disconnects, reconnects and temporary
 * breaks with error codes, stream list updates by type, stream extra info changes, and custom
 * commands from a user.
 */
package com.torvalia.zegolibrary.callback;

import com.torvalia.zegolibrary.entity.ZegoStreamInfo;

/**
 * 房间相关回调
 */
public interface IZegoRoomCallback {
    void onKickOut(int reason, String roomID);

    void onDisconnect(int errorCode, String roomID);

    void onReconnect(int errorCode, String roomID);

    void onTempBroken(int errorCode, String roomID);

    void onStreamUpdated(int type, ZegoStreamInfo[] streamList, String roomID);

    void onStreamExtraInfoUpdated(ZegoStreamInfo[] streamList, String roomID);

    void onRecvCustomCommand(String userID, String userName, String content, String roomID);
}
