// Stand-in for the Zego live-streaming SDK (com.zego.*), which is not served: the factory of an external
// video source, handed to ZegoLiveRoom.setVideoCaptureFactory. The stand-in captures nothing, so
// it only keeps the factory.
package com.zego.zegoavkit2;

public abstract class ZegoVideoCaptureFactory {
}
