// Stand-in for the native core of the beauty SDK (libwutasdk.so, com.brivivo.wutasdk.jni), which is
// not available: it applies no beauty. It keeps the parameters it is given, shows the camera preview
// unchanged in the display view, reports each frame to the RenderCallback, and converts RGBA frames
// to I420 in Java.
package com.brivivo.wutasdk.jni;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.view.Surface;
import android.view.TextureView;

import com.brivivo.wutasdk.RenderCallback;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Values given to the setters are only stored: nothing renders with the face arguments, style,
 * sticker, background colour or frame rate, and registered encode surfaces receive no frames.
 * startPreview's callback fires for every camera frame while running, whether or not a display
 * view was set.
 */
public class NativeBridge {
    private static boolean running;
    private static final Map<String, Integer> faceArgs = new HashMap<>();
    private static final Map<Surface, int[]> encodeSurfaces = new LinkedHashMap<>();
    private static float[] backgroundColor = new float[4];
    private static int renderFPS = 25;
    private static TextureView displayView;
    private static String imageStyle;
    private static boolean imageStyleEnabled;
    private static int imageStyleAlpha = 100;
    private static String sticker;
    private static boolean stickerEnabled;

    public static void start(Context context, int[] flags) {
        running = true;
    }

    public static void resume(Context context) {
        running = true;
    }

    public static void pause() {
        running = false;
    }

    public static void destroy() {
        running = false;
        encodeSurfaces.clear();
        displayView = null;
    }

    public static boolean isRunning() {
        return running;
    }

    public static void setFaceArg(String name, int value) {
        faceArgs.put(name, value);
    }

    public static int getFaceArg(String name, int defaultValue) {
        Integer v = faceArgs.get(name);
        return v == null ? defaultValue : v;
    }

    public static void resetFaceArgs() {
        faceArgs.clear();
    }

    public static void setBackgroundColor(float r, float g, float b, float a) {
        backgroundColor = new float[]{r, g, b, a};
    }

    public static void setRenderFPS(int fps) {
        renderFPS = fps;
    }

    public static void setDisplayView(TextureView view) {
        displayView = view;
    }

    public static void setImageStyle(String path) {
        imageStyle = path;
    }

    public static void setImageStyleEnable(boolean enable) {
        imageStyleEnabled = enable;
    }

    public static void setImageStyleAlpha(int alpha) {
        imageStyleAlpha = alpha;
    }

    public static void setSticker(String path) {
        sticker = path;
    }

    public static String getSticker() {
        return sticker;
    }

    public static void setStickerEnable(boolean enable) {
        stickerEnabled = enable;
    }

    public static void registerEncodeSurface(Surface surface, int width, int height) {
        if (surface != null) {
            encodeSurfaces.put(surface, new int[]{width, height});
        }
    }

    public static void unregisterEncodeSurface(Surface surface) {
        encodeSurfaces.remove(surface);
    }

    /**
     * Shows the camera preview in the display view (when it has a surface) and reports every
     * preview frame to the callback.
     */
    public static void startPreview(Camera camera, int rotation, final RenderCallback callback) {
        if (camera == null) {
            return;
        }
        try {
            TextureView view = displayView;
            SurfaceTexture texture = view == null ? null : view.getSurfaceTexture();
            if (texture != null) {
                camera.setPreviewTexture(texture);
            }
            camera.setPreviewCallback(new Camera.PreviewCallback() {
                @Override
                public void onPreviewFrame(byte[] data, Camera camera) {
                    if (running && callback != null) {
                        callback.onSurfaceRenderFinished();
                    }
                }
            });
            camera.startPreview();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * RGBA (4 bytes a pixel, rows of rowStride bytes) to I420 (BT.601). Returns 0, or -1 when the
     * buffers are too small.
     */
    public static int colorToI420(ByteBuffer src, int format, byte[] dst, int rowStride, int width, int height) {
        if (src == null || dst == null || dst.length < width * height * 3 / 2) {
            return -1;
        }
        int ySize = width * height;
        int uIndex = ySize;
        int vIndex = ySize + ySize / 4;
        // The format argument is ignored, and bytes are read as R, G, B, A. Chroma comes from the
        // top-left pixel of each 2x2 block, with no averaging: for width 4 and height 2, Y fills
        // 0–7, U fills 8–9 and V fills 10–11.
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int p = y * rowStride + x * 4;
                if (p + 2 >= src.limit()) {
                    return -1;
                }
                int r = src.get(p) & 0xff;
                int g = src.get(p + 1) & 0xff;
                int b = src.get(p + 2) & 0xff;
                dst[y * width + x] = (byte) clamp(((66 * r + 129 * g + 25 * b + 128) >> 8) + 16);
                if ((y & 1) == 0 && (x & 1) == 0 && uIndex < ySize + ySize / 4) {
                    dst[uIndex++] = (byte) clamp(((-38 * r - 74 * g + 112 * b + 128) >> 8) + 128);
                    dst[vIndex++] = (byte) clamp(((112 * r - 94 * g - 18 * b + 128) >> 8) + 128);
                }
            }
        }
        return 0;
    }

    private static int clamp(int v) {
        return v < 0 ? 0 : (v > 255 ? 255 : v);
    }
}
