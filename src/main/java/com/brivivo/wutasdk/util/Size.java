/*
 * Mutable width and height pair with helpers for pixel count and orientation-free aspect ratio
 * checks.
 */
package com.brivivo.wutasdk.util;

/**
 * 宽高
 */
public class Size {
    public int width;
    public int height;

    public Size() {
    }

    public Size(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void set(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /**
     * 像素数
     */
    public int size() {
        // Int product, so 1920x1080 gives 2073600 and very large sizes overflow.
        return width * height;
    }

    /**
     * 宽高比是否为 w:h（不分横竖）
     */
    public boolean isRatio(int w, int h) {
        // Cross-multiplies instead of dividing: 1920x1080 with isRatio(16, 9) gives 1920*9 ==
        // 1080*16 == 17280, and the second test accepts 1080x1920 too.
        return width * h == height * w || height * h == width * w;
    }

    @Override
    public String toString() {
        return width + "x" + height;
    }
}
