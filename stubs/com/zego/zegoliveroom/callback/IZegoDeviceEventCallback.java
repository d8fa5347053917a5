// Stand-in for the Zego live-streaming SDK (com.zego.*), which is not served: camera/microphone errors.
package com.zego.zegoliveroom.callback;

public interface IZegoDeviceEventCallback {
    void onDeviceError(String deviceName, int errorCode);
}
