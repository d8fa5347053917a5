/*
 * Records the rendered video and the microphone audio into one file. start prepares a muxer on the
 * file, then a video recorder that returns the input Surface for the renderer, then an audio
 * recorder thread, and passes the muxer to both recorders. The caller renders into that Surface
 * and calls notifyVideoEncoder after each frame. stop halts video, then audio, then finishes the
 * muxer. The muxer's start, finish and error callbacks are forwarded to the
 * WTMediaRecorderListener.
 */
package com.torvalia.wtbeautylibrary.media.record;

import android.os.Build;
import android.support.annotation.RequiresApi;
import android.view.Surface;

import com.brivivo.wutasdk.util.Size;

import java.io.File;

/**
 * 录制美颜画面和麦克风声音到 mp4：start 返回给渲染器的编码 Surface，每帧渲染完调用 notifyVideoEncoder
 */
@RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
public class WTMediaRecorder implements WTRecorderMuxerListener {

    private WTRecorderMuxer mMuxer;
    private WTVideoRecorder mVideoRecorder;
    private WTAudioRecorder mAudioRecorder;
    private WTMediaRecorderListener mListener;
    private File mFile;
    /**
     * Wall-clock start time in milliseconds, passed on to onRecordFinished.
     */
    private long mStartTime;
    /**
     * Set only after every part has started, and checked by notifyVideoEncoder and stop.
     */
    private boolean mRecording;

    public Surface start(File file, Size size, int rotation, WTMediaRecorderListener listener) {
        mListener = listener;
        mFile = file;
        mStartTime = System.currentTimeMillis();
        // Cleared so that the failure path stops only the recorders this call created.
        mVideoRecorder = null;
        mAudioRecorder = null;
        try {
            mMuxer = new WTRecorderMuxer(this);
            mMuxer.prepare(file);
            mVideoRecorder = new WTVideoRecorder(mMuxer);
            Surface surface = mVideoRecorder.prepare(size.width, size.height, rotation);
            mAudioRecorder = new WTAudioRecorder(mMuxer);
            mAudioRecorder.start();
            mRecording = true;
            return surface;
        } catch (Exception e) {
            e.printStackTrace();
            mRecording = false;
            if (mVideoRecorder != null) {
                mVideoRecorder.stop();
            }
            if (mAudioRecorder != null) {
                mAudioRecorder.stop();
            }
            if (mMuxer != null) {
                mMuxer.finish();
            }
            if (mListener != null) {
                // String.valueOf turns a null message into the text "null".
                mListener.onRecordFailed(this, -1, String.valueOf(e.getMessage()));
            }
            return null;
        }
    }

    /**
     * 通知编码器取出一帧
     */
    public void notifyVideoEncoder(long timestamp) {
        if (mRecording && mVideoRecorder != null) {
            // The frame's timestamp goes to the muxer before the video recorder is asked to
            // encode.
            mMuxer.addVideoTimestamp(timestamp);
            mVideoRecorder.notifyEncode();
        }
    }

    public void stop() {
        // A second stop, or a stop after a failed start, does nothing.
        if (!mRecording) {
            return;
        }
        mRecording = false;
        if (mVideoRecorder != null) {
            mVideoRecorder.stop();
        }
        if (mAudioRecorder != null) {
            mAudioRecorder.stop();
        }
        if (mMuxer != null) {
            mMuxer.finish();
        }
    }

    @Override
    public void onMuxerStarted() {
        if (mListener != null) {
            mListener.onRecordStarted(this);
        }
    }

    @Override
    public void onMuxerFinished(File file) {
        if (mListener != null) {
            // The duration comes from the muxer, or is 0 when there is no muxer.
            mListener.onRecordFinished(this, file, mStartTime, mMuxer == null ? 0 : mMuxer.getDuration());
        }
    }

    @Override
    public void onErrorHappen(String msg) {
        if (mListener != null) {
            mListener.onRecordFailed(this, -1, msg);
        }
    }
}
