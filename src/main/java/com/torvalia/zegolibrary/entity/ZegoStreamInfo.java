/*
 * Plain holder for a stream's user ID, user name, stream ID and extra info, with a toString that
 * prints every field.
 */
package com.torvalia.zegolibrary.entity;

/**
 * 房间内的一路流
 */
public class ZegoStreamInfo {
    public String userID;
    public String userName;
    public String streamID;
    public String extraInfo;

    @Override
    public String toString() {
        return "ZegoStreamInfo{userID=" + userID + ", userName=" + userName + ", streamID=" + streamID
                + ", extraInfo=" + extraInfo + "}";
    }
}
