/*
 * Receives the audio encoder's output format, each encoded frame with its buffer info, errors, and
 * a final call when recording ends.
 */
package com.torvalia.wtbeautylibrary.media.record;

import android.media.MediaCodec;
import android.media.MediaFormat;

import java.nio.ByteBuffer;

interface WTAudioRecorderListener {
    void onAudioOutputFormatChanged(MediaFormat format);

    void onAudioOneFrameEncoded(ByteBuffer outputData, MediaCodec.BufferInfo info);

    void onAudioRecordFinished();

    void onErrorHappen(int errorCode, String msg);
}
