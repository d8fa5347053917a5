/*
 * Captures mono 16-bit PCM from the microphone at 44.1 kHz on its own thread and encodes it to
 * AAC-LC, passing the output format and each encoded frame to the listener. start sets the running
 * flag and the start time before it launches the thread. stop clears the flag, which makes the
 * loop queue an end-of-stream buffer, and then waits up to one second for the thread. The loop
 * ends when the encoder emits end of stream. The finally block releases the recorder and the
 * encoder, then calls onAudioRecordFinished.
 */
package com.torvalia.wtbeautylibrary.media.record;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaRecorder;
import android.os.Build;
import android.support.annotation.RequiresApi;

import java.nio.ByteBuffer;

/**
 * 麦克风录音并编码为 AAC，交给 WTAudioRecorderListener
 */
@RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
class WTAudioRecorder implements Runnable {
    private static final int SAMPLE_RATE = 44100;
    /**
     * Timeout for dequeuing encoder buffers, which MediaCodec reads as microseconds.
     */
    private static final int TIME_OUT = 5000;

    private final WTAudioRecorderListener mListener;
    /**
     * Volatile because stop writes it on the caller's thread while the recording thread reads it.
     */
    private volatile boolean mRunning;
    private Thread mThread;
    /**
     * Base for the presentation timestamps, set in start before the thread runs.
     */
    private long mStartNanos;

    WTAudioRecorder(WTAudioRecorderListener listener) {
        mListener = listener;
    }

    void start() {
        mRunning = true;
        mStartNanos = System.nanoTime();
        mThread = new Thread(this, "WTAudioRecorder_" + System.currentTimeMillis());
        mThread.start();
    }

    void stop() {
        mRunning = false;
        if (mThread != null) {
            try {
                // Waits at most one second; if the thread is still draining, it goes on running
                // after the reference is dropped.
                mThread.join(1000);
            } catch (InterruptedException ignore) {
            }
            mThread = null;
        }
    }

    @Override
    public void run() {
        AudioRecord record = null;
        MediaCodec encoder = null;
        try {
            int minSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
            record = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, Math.max(minSize, 4096) * 2);
            MediaFormat format = MediaFormat.createAudioFormat("audio/mp4a-latm", SAMPLE_RATE, 1);
            format.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
            format.setInteger(MediaFormat.KEY_BIT_RATE, 64000);
            encoder = MediaCodec.createEncoderByType("audio/mp4a-latm");
            encoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            encoder.start();
            record.startRecording();
            byte[] pcm = new byte[2048];
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            boolean eos = false;
            boolean inputDone = false;
            while (!eos) {
                // Once end of stream has been queued, no more input is requested, but output keeps
                // draining until the encoder flags end of stream.
                int inIndex = inputDone ? -1 : encoder.dequeueInputBuffer(TIME_OUT);
                if (inIndex >= 0) {
                    ByteBuffer in = encoder.getInputBuffers()[inIndex];
                    in.clear();
                    // Reads no more than the codec input buffer can hold; after stop it reads
                    // nothing and queues an empty buffer.
                    int read = mRunning ? record.read(pcm, 0, Math.min(pcm.length, in.remaining())) : 0;
                    // Timestamps are microseconds since start: elapsed nanoseconds divided by
                    // 1000.
                    long pts = (System.nanoTime() - mStartNanos) / 1000;
                    if (read > 0) {
                        in.put(pcm, 0, read);
                    }
                    // The first buffer queued after stop carries the end-of-stream flag.
                    inputDone = !mRunning;
                    // A negative read result is queued as zero bytes.
                    encoder.queueInputBuffer(inIndex, 0, Math.max(read, 0), pts,
                            inputDone ? MediaCodec.BUFFER_FLAG_END_OF_STREAM : 0);
                }
                int outIndex = encoder.dequeueOutputBuffer(info, TIME_OUT);
                // The listener receives the encoder's output format when it changes, before any
                // frame is handed on.
                if (outIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    mListener.onAudioOutputFormatChanged(encoder.getOutputFormat());
                } else if (outIndex >= 0) {
                    ByteBuffer out = encoder.getOutputBuffers()[outIndex];
                    // Codec-specific config data is not passed on as a frame: zeroing its size
                    // skips the handoff, and only the release runs.
                    if ((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                        info.size = 0;
                    }
                    if (info.size > 0) {
                        // Narrows the buffer to the valid bytes before handing it to the listener.
                        out.position(info.offset);
                        out.limit(info.offset + info.size);
                        mListener.onAudioOneFrameEncoded(out, info);
                    }
                    // The buffer goes back to the codec as soon as the listener returns, so the
                    // listener must use the data before then.
                    encoder.releaseOutputBuffer(outIndex, false);
                    eos = (info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0;
                }
            }
        } catch (Exception e) {
            // Any failure, including creating the recorder or the encoder, is reported with code
            // -1.
            mListener.onErrorHappen(-1, "Audio record failed: " + e.getMessage());
        } finally {
            try {
                if (record != null) {
                    record.release();
                }
                if (encoder != null) {
                    encoder.release();
                }
            } catch (Exception ignore) {
            }
            mListener.onAudioRecordFinished();
        }
    }
}
