// Stand-in for the Zego live-streaming SDK (com.zego.*), which is not served: the video settings given
// to ZegoLiveRoom.setAVConfig (level 0-5; the stand-in renders no video).
package com.zego.zegoliveroom.constants;

public class ZegoAvConfig {
    private final int level;
    private int videoBitrate;

    public ZegoAvConfig(int level) {
        this.level = level;
    }

    public int getLevel() {
        return level;
    }

    public void setVideoBitrate(int videoBitrate) {
        this.videoBitrate = videoBitrate;
    }

    public int getVideoBitrate() {
        return videoBitrate;
    }
}
