/*
 * Delivers a room login's error code together with a list of stream infos.
 */
package com.torvalia.zegolibrary.callback;

import com.torvalia.zegolibrary.entity.ZegoStreamInfo;

/**
 * 登录房间结果回调
 */
public interface IZegoLoginCompletionCallback {
    void onLoginCompletion(int errorCode, ZegoStreamInfo[] streamList);
}
