// Stand-in for the Zego live-streaming SDK (com.zego.*), which is not served: audio data the app hands
// to the engine for mixing into the published stream.
package com.zego.zegoliveroom.entity;

public class AuxData {
    public byte[] dataBuf;
    public int sampleRate;
    public int channelCount;
}
