/*
 * Receives the video encoder's output format, each encoded frame with its buffer info, errors, and
 * a final call once video recording ends.
 */
package com.torvalia.wtbeautylibrary.media.record;

import android.media.MediaCodec;
import android.media.MediaFormat;

import java.nio.ByteBuffer;

interface WTVideoRecorderListener {
    void onVideoOutputFormatChanged(MediaFormat format);

    /**
     * @return false 表示丢弃后续帧
     */
    boolean onVideoOneFrameEncoded(ByteBuffer outputData, MediaCodec.BufferInfo info);

    void onVideoRecordFinished();

    void onErrorHappen(int errorCode, String msg);
}
