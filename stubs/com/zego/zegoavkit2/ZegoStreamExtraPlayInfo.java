// Stand-in for the Zego live-streaming SDK (com.zego.*), which is not served: extra parameters and CDN
// addresses for startPlayingStream.
package com.zego.zegoavkit2;

public class ZegoStreamExtraPlayInfo {
    public String params;
    public String[] rtmpUrls;
    public String[] flvUrls;
}
