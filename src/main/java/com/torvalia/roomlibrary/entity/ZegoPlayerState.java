/*
 * The four media player states: stopped, stopping, playing and paused.
 */
package com.torvalia.roomlibrary.entity;

/**
 * 媒体播放器状态
 */
public enum ZegoPlayerState {
    ZGPlayerState_Stopped,
    ZGPlayerState_Stopping,
    ZGPlayerState_Playing,
    ZGPlayerState_Pause
}
