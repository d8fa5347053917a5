/*
 * Plain holder of stream quality figures (frame rate, video and audio bit rates, audio break rate,
 * an overall quality code, round-trip time and packet loss rate), with a toString that lists them
 * all.
 */
package com.torvalia.zegolibrary.entity;

/**
 * 推流/拉流质量
 */
public class ZegoStreamQuality {
    public double videoFPS;
    public double videoBitrate;
    public double audioBitrate;
    public double audioBreakRate;
    public int quality;
    public int rtt;
    public int pktLostRate;

    @Override
    public String toString() {
        return "ZegoStreamQuality{videoFPS=" + videoFPS + ", videoBitrate=" + videoBitrate + ", audioBitrate="
                + audioBitrate + ", audioBreakRate=" + audioBreakRate + ", quality=" + quality + ", rtt=" + rtt
                + ", pktLostRate=" + pktLostRate + "}";
    }
}
