// Stand-in for the Zego live-streaming SDK (com.zego.*), which is not served: events of ZegoMediaPlayer.
package com.zego.zegoavkit2;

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
