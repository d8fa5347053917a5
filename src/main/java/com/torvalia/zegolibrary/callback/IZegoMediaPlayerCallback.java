/*
 * Player events: start, pause, stop, resume and end, first video and first audio, buffering start
 * and end, errors, and seek results with a position in milliseconds.
 */
package com.torvalia.zegolibrary.callback;

/**
 * 媒体播放器回调
 */
public interface IZegoMediaPlayerCallback {
    void onPlayStart();

    void onPlayPause();

    void onPlayStop();

    void onPlayResume();

    void onPlayError(int errorCode);

    void onVideoBegin();

    void onAudioBegin();

    void onPlayEnd();

    void onBufferBegin();

    void onBufferEnd();

    void onSeekComplete(int errorCode, long millisecond);
}
