/*
 * Single-method callback that reports a device error by device name and numeric code.
 */
package com.torvalia.roomlibrary.callback;

/**
 * 设备错误回调
 */
public interface IZegoDeviceEventCallback {
    void onDeviceError(String deviceName, int errorCode);
}
