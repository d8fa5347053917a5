// Stand-in for the Zego live-streaming SDK (com.zego.*), which is not served: one stream of a room.
package com.zego.zegoliveroom.entity;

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
