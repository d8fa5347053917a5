/*
 * Receives a room login's error code together with an array of ZegoStreamInfo streams.
 */
package com.torvalia.roomlibrary.callback;

import com.torvalia.roomlibrary.entity.ZegoStreamInfo;

/**
 * 登录房间结果回调
 */
public interface IZegoLoginCompletionCallback {
    void onLoginCompletion(int errorCode, ZegoStreamInfo[] streamList);
}
