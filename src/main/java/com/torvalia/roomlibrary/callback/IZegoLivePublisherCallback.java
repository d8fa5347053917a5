/*
 * Listener for publishing: state and mix-stream updates carrying info maps, join-live requests
 * from other users, quality per stream ID and capture size changes.
 */
package com.torvalia.roomlibrary.callback;

import com.torvalia.roomlibrary.entity.AuxData;
import com.torvalia.roomlibrary.entity.ZegoStreamQuality;

import java.util.HashMap;

/**
 * 推流相关回调
 */
public interface IZegoLivePublisherCallback {
    void onPublishStateUpdate(int stateCode, String streamID, HashMap<String, Object> streamInfo);

    void onJoinLiveRequest(int seq, String fromUserID, String fromUserName, String roomID);

    void onPublishQualityUpdate(String streamID, ZegoStreamQuality quality);

    /**
     * Returns the AuxData to mix in for the requested dataLen.
     */
    AuxData onAuxCallback(int dataLen);

    void onCaptureVideoSizeChangedTo(int width, int height);

    void onMixStreamConfigUpdate(int errorCode, String mixStreamID, HashMap<String, Object> streamInfo);
}
