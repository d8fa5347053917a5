package com.pelvonor.common.image;

/**
 * Target size in pixels for a decoded image.
 */
public class ImageSize {
    public int width;
    public int height;

    public ImageSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
