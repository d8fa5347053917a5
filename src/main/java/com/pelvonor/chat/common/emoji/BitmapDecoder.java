package com.pelvonor.chat.common.emoji;

import android.graphics.BitmapFactory;

import java.io.File;

/**
 * Bitmap helpers that read only the image header.
 */
public class BitmapDecoder {

    /**
     * {width, height} of an image file, {-1, -1} when it cannot be read.
     */
    public static int[] decodeBound(File file) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        if (file != null && file.exists()) {
            BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        }
        return new int[]{options.outWidth, options.outHeight};
    }
}
