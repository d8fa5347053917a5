/*
 * Same empty-bodied callback base as the agoralibrary class of this name, but a separate type, so
 * a handler for one cannot be passed where the other is expected.
 */
package com.torvalia.roomlibrary;

/**
 * 连麦引擎事件（频道、远端用户、音量）；默认不做处理，按需覆盖
 */
public abstract class IRtcEngineEventHandler {

    /**
     * One speaker's uid and volume. onAudioVolumeIndication receives an array of these plus a
     * total.
     */
    public static class AudioVolumeInfo {
        public int uid;
        public int volume;
    }

    public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
    }

    public void onUserJoined(int uid, int elapsed) {
    }

    public void onUserOffline(int uid, int reason) {
    }

    public void onFirstRemoteVideoFrame(int uid, int width, int height, int elapsed) {
    }

    public void onAudioVolumeIndication(AudioVolumeInfo[] speakers, int totalVolume) {
    }
}
