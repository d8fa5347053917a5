/*
 * Camera open and close callbacks, carrying the opened camera with its preview rotation or whether
 * permission caused the failure.
 */
package com.torvalia.wtbeautylibrary.camera;

import android.hardware.Camera;

/**
 * 相机打开/关闭回调
 */
public interface WTCameraListener {
    void onCameraOpened(Camera camera, int previewRotation);

    void onCameraOpenFailed(boolean cameraPermissionFalied);

    void onCameraClosed(boolean cameraPermissionFalied);
}
