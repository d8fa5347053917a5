/*
 * Computes a video encoder bit rate from the frame size, the frame rate and a quality factor.
 */
package com.torvalia.wtbeautylibrary.media;

/**
 * 编码参数
 */
public class MediaHelper {

    public enum Quality {
        LOW(0.1f),
        MEDIUM(0.2f),
        HIGH(0.3f);

        final float factor;

        Quality(float factor) {
            this.factor = factor;
        }
    }

    public static class Video {
        /**
         * 码率 = 宽 × 高 × 帧率 × 系数
         */
        public static int calcBitRate(int width, int height, int frameRate, Quality quality) {
            // For 1280×720 at 30 fps and MEDIUM: 1280*720*30 = 27648000 as int, times 0.2 gives
            // 5529600.
            return (int) (width * height * frameRate * quality.factor);
        }
    }
}
