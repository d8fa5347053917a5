/*
 * Keeps a fixed number of byte arrays, each sized for one NV21 preview frame, and hands them to
 * the camera for preview callbacks, reusing them while the frame size stays the same.
 */
package com.torvalia.wtbeautylibrary.camera;

import android.graphics.ImageFormat;
import android.hardware.Camera;

import com.brivivo.wutasdk.util.Size;

/**
 * 相机预览回调用的缓冲区
 */
class CallbackBuffers {
    private final int count;
    private byte[][] buffers;

    CallbackBuffers(int count) {
        this.count = count;
    }

    void addCallbackBuffers(Camera camera, Size size) {
        if (camera == null || size == null) {
            return;
        }
        // NV21 uses 12 bits per pixel, so 640×480 gives 640*480*12/8 = 460800 bytes.
        int length = size.width * size.height * ImageFormat.getBitsPerPixel(ImageFormat.NV21) / 8;
        // Reallocates only when no buffers exist yet or the frame size changed.
        if (buffers == null || buffers[0].length != length) {
            buffers = new byte[count][length];
        }
        for (byte[] buffer : buffers) {
            camera.addCallbackBuffer(buffer);
        }
    }

    void release() {
        buffers = null;
    }
}
