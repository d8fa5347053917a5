/*
 * Encodes frames drawn on an input Surface to H.264 and hands each encoded sample to a
 * WTVideoRecorderListener. prepare configures and starts the encoder, starts a private
 * HandlerThread, and returns the Surface to render into. notifyEncode posts a drain of the ready
 * output onto that thread. stop posts a final drain that signals end of stream, waits up to one
 * second, then quits the thread. The final drain also releases the encoder and Surface.
 */
package com.torvalia.wtbeautylibrary.media.record;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.view.Surface;

import com.torvalia.wtbeautylibrary.media.MediaHelper;
import com.torvalia.wtbeautylibrary.utils.D;
import com.brivivo.wutasdk.util.Size;

import java.nio.ByteBuffer;

/**
 * 视频录制
 */
class WTVideoRecorder {

    private static final String TAG = "WTVideoRecorder";

    //视频编码器
    private MediaCodec mEncoder;
    private Surface mSurface;

    //视频分辨率
    private final Size mVideoSize = new Size();

    private HandlerThread mThread;
    private Handler mHandler;
    private int mRotation = 0;

    private final WTVideoRecorderListener mListener;

    /**
     * Guards mHandler between notifyEncode and stop, and is the monitor stop waits on until the
     * final drain ends.
     */
    private final Object mLocker = new Object();

    /**
     * 出队超时时间 (微秒)
     */
    private static final int DEQUE_TIME_OUT = 5000;

    WTVideoRecorder(@NonNull WTVideoRecorderListener listener) {
        mListener = listener;
    }

    /**
     * Must run before notifyEncode or stop; until then mHandler is null and notifyEncode returns
     * false.
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    Surface prepare(int videoWidth, int videoHeight, int rotation) throws Exception {

        mRotation = rotation;
        mVideoSize.set(videoWidth, videoHeight);

        mEncoder = MediaCodec.createEncoderByType("video/avc");

        MediaFormat format = MediaFormat.createVideoFormat("video/avc", videoWidth, videoHeight);
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);

        // Bitrate comes from MediaHelper for 20 fps at high quality, matching the frame rate set
        // below.
        final int video_bit_rate = MediaHelper.Video.calcBitRate(videoWidth, videoHeight, 20, MediaHelper.Quality.HIGH);
        format.setInteger(MediaFormat.KEY_BIT_RATE, video_bit_rate);
        format.setInteger(MediaFormat.KEY_FRAME_RATE, 20);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            format.setInteger(MediaFormat.KEY_CAPTURE_RATE, 20);
        }

        // KEY_I_FRAME_INTERVAL is in seconds, so at 20 fps a key frame comes about every 200
        // frames.
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 10);
        try {
            // If configure, Surface creation or start throws, the encoder and any Surface are
            // released and the exception is rethrown before any thread exists.
            mEncoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            mSurface = mEncoder.createInputSurface();
            mEncoder.start();
        } catch (Exception e) {
            releaseInternal();
            throw e;
        }

        mThread = new HandlerThread("WTVideoRecorder_" + System.currentTimeMillis());
        mThread.start();
        mHandler = new Handler(mThread.getLooper());
        return mSurface;
    }

    /**
     * 通知编码线程取出编码后的数据
     */
    boolean notifyEncode() {
        // Returns false once stop has cleared mHandler, so callers can tell that no drain was
        // scheduled.
        synchronized (mLocker) {
            if (mHandler != null) {
                mHandler.post(new Runnable() {
                    @Override
                    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
                    public void run() {
                        encode(false);
                    }
                });
                return true;
            }
            return false;
        }
    }

    /**
     * 停止视频录制
     */
    void stop() {
        // wait(1000) releases mLocker, which lets the posted task take it and call notifyAll when
        // the drain ends. If the drain takes longer, stop goes on after 1 s. The thread quits
        // after the wait, and exceptions here are ignored.
        synchronized (mLocker) {
            try {
                if (mHandler != null) {
                    mHandler.post(new Runnable() {
                        @Override
                        @RequiresApi(api = Build.VERSION_CODES.KITKAT)
                        public void run() {
                            encode(true);
                            //编码结束后唤醒等待的 stop
                            synchronized (mLocker) {
                                mLocker.notifyAll();
                            }
                        }
                    });
                    //最多等待 1s
                    mLocker.wait(1000);
                }
                mThread.quit();
            } catch (Exception ignore) {
            }
            // Cleared even if the post or the wait failed, so later notifyEncode calls return
            // false.
            mHandler = null;
        }
    }

    /**
     * 请求编码器立即生成关键帧
     */
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    private void requestSyncFrame(MediaCodec mediaCodec) {
        // Asks the running encoder for a key frame as soon as possible; it is called when the
        // listener rejects a frame.
        Bundle params = new Bundle();
        params.putInt(MediaCodec.PARAMETER_KEY_REQUEST_SYNC_FRAME, 0);
        mediaCodec.setParameters(params);
    }

    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    private void encode(boolean eof) {
        try {
            dequeueOutputBuffers(mEncoder, eof);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The finished callback and the release still happen when draining threw.
        if (eof) {
            mListener.onVideoRecordFinished();

            //释放编码器和 Surface
            releaseInternal();
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    private void dequeueOutputBuffers(MediaCodec encoder, boolean eof) {
        if (eof) {
            // With Surface input, end of stream must be signalled on the encoder itself; the EOS
            // flag then comes back on an output buffer.
            encoder.signalEndOfInputStream();
        }

        ByteBuffer[] encodedBuffers = encoder.getOutputBuffers();

        final MediaCodec.BufferInfo calcPTSInfo = new MediaCodec.BufferInfo();

        //等待 EOS 的最大尝试次数
        int maxTries = 5;
        while (true) {

            //视频编码器, 从开始到 EOF 自动循环
            int index = encoder.dequeueOutputBuffer(calcPTSInfo, DEQUE_TIME_OUT);
            // dequeueOutputBuffer waits at most DEQUE_TIME_OUT, 5000 µs (5 ms), per call.
            if (index >= 0) {

                ByteBuffer outputData = encodedBuffers[index];
                if (outputData == null) {
                    D.e(TAG, "Never comes here");
                    break;
                }

                //忽略 codec config 数据
                if ((calcPTSInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                    // Codec config buffers get size 0 so they never reach the listener; MediaMuxer
                    // takes that data from the output format.
                    calcPTSInfo.size = 0;
                }

                if (calcPTSInfo.size > 0) {
                    if (!mListener.onVideoOneFrameEncoded(outputData, calcPTSInfo)) {
                        requestSyncFrame(encoder);
                    }
                }
                // The buffer goes back to the codec once the listener returns, so the listener
                // must copy any bytes it keeps.
                encoder.releaseOutputBuffer(index, false);

                //注意: 在录制过程中只会收到一次 EOF 事件, 其他为正常事件
                if ((calcPTSInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    D.e(TAG, "Video End Of Stream!!!");
                    break;
                }
            } else if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                // Reported when the encoder settles its output format, which comes before the
                // first encoded frame.
                MediaFormat outputFormat = encoder.getOutputFormat();
                mListener.onVideoOutputFormatChanged(outputFormat);
            } else if (index == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                // Older codec APIs can replace the output buffer array, so it is read again.
                encodedBuffers = encoder.getOutputBuffers();
            } else if (index == MediaCodec.INFO_TRY_AGAIN_LATER) {
                // 暂无输出; 结束时等待 EOS 标志, 否则退出
                if (!eof || maxTries <= 0) {
                    // A normal drain stops at the first empty poll. At end of stream, received
                    // frames do not reset maxTries. After five retries, each up to 5 ms of polling
                    // plus a 5 ms sleep, the sixth empty poll gives up without EOS.
                    break;
                }
                D.e(TAG, "Waiting End of stream flag!");
                maxTries--;

                try {
                    //虽说有超时时间，还是等待
                    Thread.sleep(5);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                D.e(TAG, "Unexpected media codec status : " + index);
                break;
            }
        }
    }

    /**
     * Each release has its own try, so a failing encoder release still releases the Surface. The
     * fields are nulled, so a second call does nothing.
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    private void releaseInternal() {
        try {
            if (mEncoder != null) {
                mEncoder.release();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (mSurface != null) {
                mSurface.release();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        mSurface = null;
        mEncoder = null;
    }

}
