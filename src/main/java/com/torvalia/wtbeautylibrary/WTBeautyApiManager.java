/*
 * Static facade over the beauty SDK. Lifecycle calls go to WTSDK.INSTANCE and camera calls go to
 * WTCameraController. Rendering, face adjustment, style filters, stickers, encoder surfaces and
 * color conversion go to NativeBridge. setCameraListener links the two sides by starting a native
 * preview as soon as the controller reports an open camera. Only start catches failures, and the
 * class keeps no state of its own.
 */
package com.torvalia.wtbeautylibrary;

import android.content.Context;
import android.hardware.Camera;
import android.view.Surface;

import com.brivivo.wutasdk.FaceType;
import com.brivivo.wutasdk.FlagHolder;
import com.brivivo.wutasdk.RenderCallback;
import com.brivivo.wutasdk.WTSDK;
import com.brivivo.wutasdk.jni.NativeBridge;
import com.brivivo.wutasdk.util.LogUtil;
import com.brivivo.wutasdk.view.WTTextureView;
import com.torvalia.wtbeautylibrary.camera.WTCameraController;
import com.torvalia.wtbeautylibrary.camera.WTCameraListener;
import com.torvalia.wtbeautylibrary.utils.D;

import java.nio.ByteBuffer;
import java.util.Map;

/**
 * 美颜SDK调用入口：生命周期、相机、美颜参数、滤镜、贴纸和编码Surface
 */
public class WTBeautyApiManager {
    private static final String TAG = "WTBeautyApiManager";

    public static void setDebug(boolean debug) {
        LogUtil.setDebug(debug);
    }

    public static void start(Context context) {
        try {
            // Any Throwable, including link errors, is caught here and its message is passed to
            // D.e, so a failed start does not reach the caller.
            WTSDK.INSTANCE.start(context, new int[]{FlagHolder.getFlag()});
        } catch (Throwable e) {
            D.e(TAG, "start: " + e.getMessage());
        }
    }

    public static void resume(Context context) {
        // Passes the same one-element flag array as start, but without a catch.
        WTSDK.INSTANCE.resume(context, new int[]{FlagHolder.getFlag()});
    }

    public static void pause() {
        WTSDK.INSTANCE.pause();
    }

    public static void destroy() {
        WTSDK.INSTANCE.destroy();
    }

    public static void resumeCamera() {
        WTCameraController.getInstance().resumeCamera();
    }

    public static void closeCamera() {
        WTCameraController.getInstance().closeCamera();
    }

    /**
     * 相机打开后直接开始渲染预览
     */
    public static void setCameraListener() {
        // Replaces the controller's listener. The open callback starts the preview with a null
        // RenderCallback, a failed open is only logged, and close does nothing.
        WTCameraController.getInstance().setCameraListener(new WTCameraListener() {
            @Override
            public void onCameraOpened(Camera camera, int previewRotation) {
                startPreview(camera, previewRotation, null);
            }

            @Override
            public void onCameraOpenFailed(boolean cameraPermissionFalied) {
                D.e(TAG, "onCameraOpenFailed");
            }

            @Override
            public void onCameraClosed(boolean cameraPermissionFalied) {
            }
        });
    }

    public static void startPreview(Camera camera, int previewRotation, RenderCallback callback) {
        NativeBridge.startPreview(camera, previewRotation, callback);
    }

    public static void updateDisplayView(WTTextureView view) {
        NativeBridge.setDisplayView(view);
    }

    public static void setRenderFPS(int fps) {
        NativeBridge.setRenderFPS(fps);
    }

    public static void setBackgroundColor(float r, float g, float b, float a) {
        NativeBridge.setBackgroundColor(r, g, b, a);
    }

    public static void resetFaceValues() {
        NativeBridge.resetFaceArgs();
    }

    /**
     * Fills the caller's map with every FaceType and its default value, overwriting entries
     * already there. A null map is a no-op, and native values are not read.
     */
    public static void getFaceArgDefaultValues(Map<FaceType, Integer> values) {
        if (values == null) {
            return;
        }
        for (FaceType type : FaceType.values()) {
            values.put(type, type.getDefaultValue());
        }
    }

    /**
     * A null type is skipped. The enum name is the key passed to native code.
     */
    public static void setFaceArg(FaceType type, int value) {
        if (type != null) {
            NativeBridge.setFaceArg(type.name(), value);
        }
    }

    public static int getFaceArg(FaceType type) {
        // type must be non-null, since name() is called on it. The type's default value is passed
        // along with the name.
        return NativeBridge.getFaceArg(type.name(), type.getDefaultValue());
    }

    public static void setImageStyle(String path) {
        NativeBridge.setImageStyle(path);
    }

    public static void setImageStyleEnable(boolean enable) {
        NativeBridge.setImageStyleEnable(enable);
    }

    public static void setImageStyleAlpha(int alpha) {
        NativeBridge.setImageStyleAlpha(alpha);
    }

    public static void setSticker(String path) {
        NativeBridge.setSticker(path);
    }

    public static void setStickerEnable(boolean enable) {
        NativeBridge.setStickerEnable(enable);
    }

    /**
     * unregisterEncodeSurface takes the same Surface object.
     */
    public static void registerEncodeSurface(Surface surface, int width, int height) {
        NativeBridge.registerEncodeSurface(surface, width, height);
    }

    public static void unregisterEncodeSurface(Surface surface) {
        NativeBridge.unregisterEncodeSurface(surface);
    }

    /**
     * dst is supplied by the caller. An I420 frame takes width*height*3/2 bytes, so 1280x720 needs
     * 1,382,400. The native return value is passed through unchanged.
     */
    public static int colorToI420(ByteBuffer src, int format, byte[] dst, int rowStride, int width, int height) {
        return NativeBridge.colorToI420(src, format, dst, rowStride, width, height);
    }
}
