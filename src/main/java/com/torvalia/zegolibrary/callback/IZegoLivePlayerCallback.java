/*
 * Callbacks while playing remote streams: state and quality for each stream ID, join-live
 * invitations and end commands from another user, and changes to a stream's video size.
 */
package com.torvalia.zegolibrary.callback;

import com.torvalia.zegolibrary.entity.ZegoStreamQuality;

/**
 * 拉流相关回调
 */
public interface IZegoLivePlayerCallback {
    void onPlayStateUpdate(int stateCode, String streamID);

    void onPlayQualityUpdate(String streamID, ZegoStreamQuality quality);

    void onInviteJoinLiveRequest(int seq, String fromUserID, String fromUserName, String roomID);

    void onRecvEndJoinLiveCommand(String fromUserID, String fromUserName, String roomID);

    void onVideoSizeChangedTo(String streamID, int width, int height);
}
