package com.pelvonor.chat.common.util;

/**
 * Sizes of image thumbnails in chat bubbles.
 */
public class ImageUtil {

    public static class ImageSize {
        public int width;
        public int height;

        public ImageSize(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }

    /**
     * Scales an image of outWidth x outHeight so that its long edge is at most maxEdge and its
     * short edge at least minEdge, keeping the aspect ratio as far as both allow.
     */
    public static ImageSize getThumbnailDisplaySize(float outWidth, float outHeight, float maxEdge, float minEdge) {
        if (outWidth <= 0 || outHeight <= 0) {
            return new ImageSize((int) minEdge, (int) minEdge);
        }
        float w = outWidth;
        float h = outHeight;
        float longEdge = Math.max(w, h);
        if (longEdge > maxEdge) {
            float scale = maxEdge / longEdge;
            w *= scale;
            h *= scale;
        }
        float shortEdge = Math.min(w, h);
        if (shortEdge < minEdge) {
            float scale = minEdge / shortEdge;
            w = Math.min(w * scale, maxEdge);
            h = Math.min(h * scale, maxEdge);
        }
        return new ImageSize((int) w, (int) h);
    }
}
