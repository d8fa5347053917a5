/*
 * Copies one file out of the app's assets to a destination file, creating its folders first.
 */
package com.brivivo.wutasdk.asset;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 把 assets 里的文件复制到 App 目录
 */
public class AssetCopier {

    public static void copy(Context context, String assetPath, File dest) throws IOException {
        InputStream in = context.getAssets().open(assetPath);
        try {
            File parent = dest.getParentFile();
            // Throws only when the parent is not already a folder and mkdirs also fails, so an
            // existing folder passes.
            if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
                throw new IOException("mkdirs failed: " + parent);
            }
            // Opening the stream truncates any existing file at dest.
            OutputStream out = new FileOutputStream(dest);
            try {
                byte[] buf = new byte[8192];
                int n;
                // The loop stops at end of stream, where read returns -1.
                while ((n = in.read(buf)) > 0) {
                    out.write(buf, 0, n);
                }
            } finally {
                // Closes the output even when a read or write throws.
                out.close();
            }
        } finally {
            // The outer finally closes the asset stream even when the folder step or the output
            // fails.
            in.close();
        }
    }
}
