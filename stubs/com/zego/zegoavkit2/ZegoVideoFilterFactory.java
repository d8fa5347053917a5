// Stand-in for the Zego live-streaming SDK (com.zego.*), which is not served: the factory of an external
// video filter, handed to ZegoLiveRoom.setVideoFilterFactory. The stand-in renders no video, so it
// only keeps the factory.
package com.zego.zegoavkit2;

public abstract class ZegoVideoFilterFactory {
}
