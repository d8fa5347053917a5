/*
 * Plain holder for a byte buffer plus its sample rate and channel count.
 */
package com.torvalia.roomlibrary.entity;

/**
 * 混入推流的音频数据
 */
public class AuxData {
    public byte[] dataBuf;
    public int sampleRate;
    public int channelCount;
}
