// Stand-in for the Zego live-streaming SDK (com.zego.*), which is not served: quality figures of a
// published or played stream.
package com.zego.zegoliveroom.entity;

public class ZegoStreamQuality {
    public double videoFPS;
    public double videoBitrate;
    public double audioBitrate;
    public double audioBreakRate;
    public int quality;
    public int rtt;
    public int pktLostRate;
}
