/*
 * Combines the audio and video encoders' output into one MPEG-4 file through MediaMuxer. prepare
 * resets every counter and opens the muxer. Each encoder's format-changed callback adds its track,
 * and the muxer starts only once both tracks exist. Frames that arrive before that are copied into
 * bounded caches. After start, cached video is flushed ahead of the next video frame, while audio
 * stays a short rolling queue. finish writes only the audio older than the last video PTS, then
 * releases the muxer and notifies the listener.
 */
package com.torvalia.wtbeautylibrary.media.record;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;

import com.torvalia.wtbeautylibrary.utils.D;
import com.pelvonor.common.log.Log;

import java.io.File;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayDeque;
import java.util.Deque;

/**
 * 视频录制多路复用器
 */
class WTRecorderMuxer implements WTVideoRecorderListener, WTAudioRecorderListener {

    /**
     * 最大缓存的音频帧数
     */
    private static final int MAX_AUDIO_CACHE_FRAMES = 50;

    /**
     * 最大缓存视频帧数
     */
    private static final int MAX_VIDEO_CACHE_FRAMES = 20;

    /**
     * Start and error callbacks are posted to the main looper through mMainHandler, but
     * onMuxerFinished is called directly on whatever thread calls finish.
     */
    private final WTRecorderMuxerListener mListener;
    private final Handler mMainHandler;

    private MediaMuxer mMuxer;

    /**
     * The encoder callbacks read this without a lock. checkMuxerCanStartup sets it to true after
     * MediaMuxer.start, and prepare and finish reset it to false.
     */
    private boolean mMuxerStarted;

    //输出文件
    private File mOutputFile;

    //视频最后的时间戳, 根据此时间戳计算音频最后时间戳
    private long mFinalVideoPTS = 0;

    /**
     * -1 means either that no track has been added yet or that the matching recorder reported it
     * finished; dump reads -1 as stopped.
     */
    private int mAudioTrackId = -1;
    private int mVideoTrackId = -1;

    //最后录制时长 audio / video tracks
    private long mAudioStartPTS = -1;
    /**
     * -1 marks that no frame has arrived yet. The first frame's timestamp becomes the start, and
     * each later frame sets the duration to the difference, in microseconds.
     */
    private long mVideoStartPTS = -1;
    private long mAudioDuration = 0;
    private long mVideoDuration = 0;

    //音视频帧数
    private int mAudioFrames = 0;
    private int mVideoFrames = 0;

    //输出格式确定时的时间, nano / 1000
    private long mAudioTrackPTS = 0;
    private long mVideoTrackPTS = 0;

    //音频和视频同步时, 音频晚于视频多少
    //audioTrackPTS - videoTrackPTS
    private long mAudioVideoInternal = 0;

    private final Object mMuxerStartLocker = new Object();

    /**
     * Before start this holds up to 50 frames. After start it is a rolling queue that writes its
     * oldest frame once it holds more than 20, so audio reaches the muxer about 21 frames behind.
     */
    private final Deque<MediaFrame> mAudioCacheFrames = new ArrayDeque<>();

    /**
     * Holds at most MAX_VIDEO_CACHE_FRAMES copied frames while the muxer is not started, and is
     * emptied in order by the first video frame after start.
     */
    private final Deque<MediaFrame> mVideoCacheFrames = new ArrayDeque<>();

    //视频帧的实际时间戳, 用于重新计算 PTS
    private final Deque<Long> mVideoTimestampQueue = new ArrayDeque<>();

    WTRecorderMuxer(@NonNull WTRecorderMuxerListener listener) {
        mListener = listener;
        mMainHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * Must be called before the encoders report their formats, because the format callbacks add
     * tracks to the muxer created here. Resetting every counter and cache lets the same instance
     * record again; the MediaMuxer constructor throws if the file cannot be opened.
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    void prepare(File file) throws Exception {

        mMuxerStarted = false;
        mFinalVideoPTS = 0;

        mAudioTrackId = -1;
        mVideoTrackId = -1;
        mAudioStartPTS = -1;
        mVideoStartPTS = -1;
        mAudioDuration = 0;
        mVideoDuration = 0;

        mAudioFrames = 0;
        mVideoFrames = 0;

        mAudioTrackPTS = 0;
        mVideoTrackPTS = 0;
        mAudioVideoInternal = 0;

        mAudioCacheFrames.clear();
        mVideoCacheFrames.clear();

        synchronized (mVideoTimestampQueue) {
            mVideoTimestampQueue.clear();
        }

        mOutputFile = file;

        mMuxer = new MediaMuxer(mOutputFile.getAbsolutePath(), MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
    }

    /**
     * Audio is flushed before the muxer is released, since writes are impossible afterwards; the
     * listener gets the file even when release fails.
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    void finish() {
        //写入视频结束前的音频缓存帧, 丢弃其余部分
        checkOrWriteFinalAudioFrame();

        dump();
        mMuxerStarted = false;

        try {
            if (mMuxer != null) {
                mMuxer.release();
            }
        } catch (Exception e) {
            // If release throws, both durations are zeroed, so getDuration returns 0 for this
            // recording.
            e.printStackTrace();
            //释放失败时重置时长
            mAudioDuration = 0;
            mVideoDuration = 0;

            D.e("Exception Record");
        }

        mAudioCacheFrames.clear();
        mVideoCacheFrames.clear();

        mMuxer = null;

        mListener.onMuxerFinished(mOutputFile);
    }

    /**
     * Takes the longer track in microseconds and converts it to milliseconds. For example, audio
     * at 3,200,000 µs and video at 3,150,000 µs give 3200.
     */
    long getDuration() {
        return Math.max(mAudioDuration, mVideoDuration) / 1000;
    }

    int getVideoFrames() {
        return mVideoFrames;
    }

    int getAudioFrames() {
        return mAudioFrames;
    }

    void clearDuration() {
        mAudioDuration = 0;
        mVideoDuration = 0;
    }

    /**
     * 记录视频帧的实际时间戳, 编码输出时用于计算 PTS
     */
    void addVideoTimestamp(long timestamp) {
        // Timestamps are taken in FIFO order by onVideoOneFrameEncoded, one per encoded frame, so
        // the n-th timestamp pairs with the n-th encoded video frame. Both sides lock the queue.
        synchronized (mVideoTimestampQueue) {
            mVideoTimestampQueue.addLast(timestamp);
        }
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    public void onAudioOutputFormatChanged(MediaFormat format) {
        if (format == null) {
            return;
        }
        // Wall-clock time of the format event in microseconds, compared with the video one in
        // checkMuxerCanStartup.
        mAudioTrackPTS = System.nanoTime() / 1000;
        D.e("Audio Start: " + mAudioTrackPTS);

        // writeEncodeDataToMuxer is synchronized on this, so holding this lock keeps addTrack and
        // start from interleaving with sample writes.
        synchronized (this) {
            mAudioTrackId = mMuxer.addTrack(format);
            checkMuxerCanStartup();
        }
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    public void onVideoOutputFormatChanged(MediaFormat format) {
        if (format == null) {
            return;
        }
        mVideoTrackPTS = System.nanoTime() / 1000;
        D.e("Video Start: " + mVideoTrackPTS);

        synchronized (this) {
            mVideoTrackId = mMuxer.addTrack(format);
            checkMuxerCanStartup();
        }
    }

    /**
     * Runs with this locked after each addTrack, and starts the muxer only when both ids are set,
     * since MediaMuxer needs all tracks before start. For example, an audio format at 1,000,500 µs
     * and a video format at 1,000,200 µs give mAudioVideoInternal 300, which is only logged.
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    private void checkMuxerCanStartup() {
        if (mAudioTrackId != -1 && mVideoTrackId != -1) {
            mAudioVideoInternal = mAudioTrackPTS - mVideoTrackPTS;
            D.e("Audio Video Internal: " + mAudioVideoInternal);

            mMuxer.start();
            //通知开始写入数据
            synchronized (mMuxerStartLocker) {
                // Set under mMuxerStartLocker and followed by notifyAll, so threads waiting on
                // that lock wake once writing is allowed.
                mMuxerStarted = true;
                mMuxerStartLocker.notifyAll();
            }
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    mListener.onMuxerStarted();
                }
            });
        }
    }

    //写入视频结束前的音频帧, 丢弃视频录制结束后的音频帧
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    private void checkOrWriteFinalAudioFrame() {
        // Frames leave the cache oldest first. The first frame at or after mFinalVideoPTS stops
        // the loop, and it and all later frames are left for finish to clear. For example, a final
        // video PTS of 5,000,000 with cached audio at 4,980,000 and 5,003,000 writes only the
        // first.
        MediaFrame frame;
        while ((frame = mAudioCacheFrames.pollFirst()) != null) {
            if((frame.info.presentationTimeUs) < mFinalVideoPTS) {
                writeEncodeDataToMuxer(frame.trackId, frame.buffer, frame.info);
            } else {
                break;
            }
        }
        D.e("Drop Audio Cache Frames : " + mAudioCacheFrames.size());
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    public void onAudioOneFrameEncoded(ByteBuffer outputData, MediaCodec.BufferInfo calcPTSInfo) {

        // Counted before any caching, so getAudioFrames also includes frames that are later
        // dropped.
        mAudioFrames += 1;
        //用于 Recorder Duration 时间计算
        long uTime = System.nanoTime() / 1000;

        if (mAudioStartPTS < 0) {
            mAudioStartPTS = uTime;
            D.e("Audio First: " + mAudioStartPTS);
        }
        mAudioDuration = uTime - mAudioStartPTS;

        //使用当前时间作为音频时间戳
        calcPTSInfo.presentationTimeUs = uTime;

        // Before start, a full cache of 50 drops its newest entry rather than its oldest, so the
        // earliest frames are kept.
        if (!mMuxerStarted) {
            if (mAudioCacheFrames.size() >= MAX_AUDIO_CACHE_FRAMES) {
                mAudioCacheFrames.pollLast();
            }
            MediaFrame frame = new MediaFrame(mAudioTrackId, outputData, calcPTSInfo);
            mAudioCacheFrames.addLast(frame);
        } else {
            //缓存超过上限时写入最早的一帧
            if (mAudioCacheFrames.size() > MAX_VIDEO_CACHE_FRAMES) {
                MediaFrame frame = mAudioCacheFrames.pollFirst();
                writeEncodeDataToMuxer(frame.trackId, frame.buffer, frame.info);
            }

            // Each new frame is queued rather than written at once, so finish can still drop audio
            // that ends after the video.
            MediaFrame frame = new MediaFrame(mAudioTrackId, outputData, calcPTSInfo);
            mAudioCacheFrames.addLast(frame);
        }
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    public boolean onVideoOneFrameEncoded(ByteBuffer outputData, MediaCodec.BufferInfo calcPTSInfo) {
        // Counted even when the frame is only cached.
        mVideoFrames += 1;

        //从 Recorder 获取的实际输出 PTS, 用于时长计算
        Long realUTime;
        synchronized (mVideoTimestampQueue) {
             // When no timestamp was queued for this frame, it falls back to the current clock in
             // microseconds.
             realUTime = mVideoTimestampQueue.pollFirst();
             if (realUTime == null) {
                realUTime = System.nanoTime() / 1000;
             }
        }
        if (mVideoStartPTS < 0) {
            mVideoStartPTS = realUTime;
            D.e("Video First: " + mVideoStartPTS);
        }

        mVideoDuration = realUTime - mVideoStartPTS;

        //用于计算相对播放时间戳
        final long encodeDelay = System.currentTimeMillis() * 1000 - calcPTSInfo.presentationTimeUs;
        // encodeDelay is the wall clock in microseconds minus the encoder's PTS, and the written
        // PTS is the queued timestamp minus that delay. For example, at 1000 ms (1,000,000 µs)
        // with an encoder PTS of 900,000, the delay is 100,000, so a queued 5,000,000 becomes
        // 4,900,000.
        calcPTSInfo.presentationTimeUs = realUTime - encodeDelay;

        //用于缓存的最大 PTS
        //音频缓存需要丢弃多余部分
        mFinalVideoPTS = calcPTSInfo.presentationTimeUs ;

        // Before start, video frames are cached, dropping the newest when 20 are held, and still
        // reported as handled by returning true.
        if (!mMuxerStarted) {
            if (mVideoCacheFrames.size() >= MAX_VIDEO_CACHE_FRAMES) {
                mVideoCacheFrames.pollLast();
            }
            MediaFrame frame = new MediaFrame(mVideoTrackId, outputData, calcPTSInfo);
            mVideoCacheFrames.addLast(frame);

            D.e("Video Caches Size: " + mVideoCacheFrames.size());
            return true;
        }

        // The first frame after start flushes all cached video in order, so cached frames come
        // before it in the file.
        if (!mVideoCacheFrames.isEmpty()) {
            MediaFrame frame;
            while ((frame = mVideoCacheFrames.pollFirst()) != null) {
                writeEncodeDataToMuxer(frame.trackId, frame.buffer, frame.info);
            }
        }
        writeEncodeDataToMuxer(mVideoTrackId, outputData, calcPTSInfo);
        return true;
    }

    /**
     * Locks this, the same lock as track setup. The buffer is narrowed to offset..offset+size so
     * MediaMuxer reads exactly this sample. A failed write is reported through onErrorHappen with
     * code 0, and recording goes on.
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    private synchronized void writeEncodeDataToMuxer(int trackId, ByteBuffer outputData, MediaCodec.BufferInfo calcPTSInfo) {
        try {
            outputData.position(calcPTSInfo.offset);
            outputData.limit(calcPTSInfo.offset + calcPTSInfo.size);

            mMuxer.writeSampleData(trackId, outputData, calcPTSInfo);
        } catch (Exception e) {
            e.printStackTrace();
            onErrorHappen(0, e.getMessage());
        }
    }

    @Override
    public void onAudioRecordFinished() {
        Log.e("WTRecorderMuxer", "onAudioRecordFinished");
        // Only marks the track as stopped for dump; the muxer and caches stay untouched until
        // finish.
        mAudioTrackId = -1;
    }

    @Override
    public void onVideoRecordFinished() {
        Log.e("WTRecorderMuxer", "onVideoRecordFinished");
        mVideoTrackId = -1;
    }

    @Override
    public void onErrorHappen(int errorCode, final String msg) {
        Log.e("WTRecorderMuxer", "onErrorHappen");
        // The listener is always called on the main looper, whatever thread the error came from.
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                mListener.onErrorHappen(msg);
            }
        });
    }

    //======================== Debug ======================
    private void dump() {
        D.e("-----------------------------------");
        D.e("Video Stopped: " + (mVideoTrackId == -1));
        D.e("Audio Stopped: " + (mAudioTrackId == -1));
        D.e("Record File : " + mOutputFile);
        D.e("Video Start Time: " + mVideoStartPTS);
        D.e("Audio Start Time: " + mAudioStartPTS);
        D.e("Video Record Duration: " + mVideoDuration);
        D.e("Audio Record Duration: " + mAudioDuration);
        D.e("Video Frames: " + mVideoFrames);
        D.e("Audio Frames: " + mAudioFrames);
        D.e("-----------------------------------");
    }

    /**
     * A copy of an encoded sample that outlives the codec buffer it came from, used for cached
     * frames.
     */
    private static class MediaFrame {

        int trackId;
        ByteBuffer buffer;
        MediaCodec.BufferInfo info;

        @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
        MediaFrame(int trackId, ByteBuffer buffer, MediaCodec.BufferInfo info) {
            this.trackId = trackId;
            //内存复制, 保证数据正确性
            this.buffer = ByteBuffer.allocate(info.size).order(ByteOrder.nativeOrder());
            // The source is narrowed to the sample's window before copying, which changes the
            // source buffer's position and limit.
            buffer.position(info.offset);
            buffer.limit(info.offset + info.size);

            this.buffer.position(0);
            this.buffer.put(buffer);
            this.buffer.position(0);

            this.info = new MediaCodec.BufferInfo();
            // The copy starts at offset 0, so the stored info has offset 0 with the original size,
            // PTS and flags.
            this.info.set(0, info.size, info.presentationTimeUs, info.flags);
        }
    }
}
