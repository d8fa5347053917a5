package com.pelvonor.chat.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Bitmap helpers: rotate, store, and shrink a photo for upload.
 */
public class ImageUtils {
    /** Longest side of a compressed photo, in pixels. */
    private static final int MAX_SIDE = 1920;
    /** Target size of a compressed photo: 1 MiB. */
    private static final int MAX_BYTES = 1024 * 1024;

    public static Bitmap photoRotation(Bitmap bitmap, int degrees) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * Writes bitmap as a JPEG (quality 100) to path.
     */
    public static boolean storeImage(Bitmap bitmap, String path) {
        return FileUtils.saveBitToLocal(bitmap, path);
    }

    /**
     * Decodes srcPath at most MAX_SIDE pixels on its long side and writes it to outPath as a JPEG
     * whose quality is lowered in steps of 10 until it fits in MAX_BYTES (or reaches 10). srcPath
     * and outPath may be the same file; with deleteSrc a different source is removed afterwards.
     */
    public static boolean compressAndGenImage(String srcPath, String outPath, boolean deleteSrc) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(srcPath, bounds);
        int longSide = Math.max(bounds.outWidth, bounds.outHeight);
        if (longSide <= 0) {
            return false;
        }
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inSampleSize = 1;
        while ((longSide + opts.inSampleSize - 1) / opts.inSampleSize > MAX_SIDE) {
            opts.inSampleSize *= 2;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(srcPath, opts);
        if (bitmap == null) {
            return false;
        }
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        int quality = 100;
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, bos);
        while (bos.size() > MAX_BYTES && quality > 10) {
            quality -= 10;
            bos.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, bos);
        }
        bitmap.recycle();
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(outPath);
            bos.writeTo(out);
            out.flush();
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
        if (deleteSrc && !new File(srcPath).getAbsolutePath().equals(new File(outPath).getAbsolutePath())) {
            new File(srcPath).delete();
        }
        return true;
    }
}
