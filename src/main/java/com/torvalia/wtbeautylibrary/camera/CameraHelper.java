/*
 * Maps the library's facing code (1 is front, any other value is back) to the camera API by
 * scanning each camera's info. getCameraId picks the first matching camera id.
 * checkAndGetAvailableFacing keeps the code when such a camera exists and otherwise switches to
 * the opposite code.
 */
package com.torvalia.wtbeautylibrary.camera;

import android.hardware.Camera;

/**
 * 摄像头查找（facing：1 前置，0 后置）
 */
class CameraHelper {

    private static int toInfoFacing(int facing) {
        return facing == 1 ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
    }

    /**
     * facing 对应的摄像头id，没有时返回 0
     */
    static int getCameraId(int facing) {
        int count = Camera.getNumberOfCameras();
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < count; i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == toInfoFacing(facing)) {
                return i;
            }
        }
        // Falls back to id 0 when no camera has that facing, which includes a device that reports
        // no cameras.
        return 0;
    }

    /**
     * 有 facing 的摄像头时返回它，否则返回另一个方向
     */
    static int checkAndGetAvailableFacing(int facing) {
        int count = Camera.getNumberOfCameras();
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < count; i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == toInfoFacing(facing)) {
                return facing;
            }
        }
        // For example, facing 1 on a device with only back cameras returns 0, and any input other
        // than 1 returns 1 here.
        return facing == 1 ? 0 : 1;
    }
}
