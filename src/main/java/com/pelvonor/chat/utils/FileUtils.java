/*
 * Static file helpers: an extension reader, a byte copier, a recursive cleaner that leaves folders
 * standing, and a JPEG writer for bitmaps. copyFile and saveBitToLocal create missing parent
 * folders before opening their output stream. On an IOException they print it and return false
 * rather than throw. Their streams are closed in finally through the shared close helper, which
 * swallows close errors so one failed close does not stop the next.
 */
package com.pelvonor.chat.utils;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * File helpers for the upload and cache code.
 */
public class FileUtils {

    /**
     * The part after the last dot of a file name, without the dot; "" when there is none.
     */
    public static String getExtension(String name) {
        if (name == null) {
            return "";
        }
        // The slash check keeps a dot inside a folder name from counting: for "a.b/c" the dot is
        // at 1 and the slash at 3, so the result is "", while "c.tar.gz" gives "gz".
        int slash = name.lastIndexOf(File.separatorChar);
        int dot = name.lastIndexOf('.');
        if (dot < 0 || dot < slash || dot == name.length() - 1) {
            return "";
        }
        return name.substring(dot + 1);
    }

    /**
     * Copies src to dest, replacing dest. Returns false when src cannot be read.
     */
    public static boolean copyFile(String src, String dest) {
        InputStream in = null;
        OutputStream out = null;
        try {
            File source = new File(src);
            // A missing path or a directory fails here before dest is touched, so an existing dest
            // is left as it was.
            if (!source.isFile()) {
                return false;
            }
            File target = new File(dest);
            if (target.getParentFile() != null && !target.getParentFile().exists()) {
                target.getParentFile().mkdirs();
            }
            in = new FileInputStream(source);
            // Opening the output truncates any existing dest; from here on a read or write error
            // leaves dest holding only the bytes written so far.
            out = new FileOutputStream(target);
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            out.flush();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            close(in);
            close(out);
        }
    }

    /**
     * Deletes every file under dir, keeping dir and its sub folders.
     */
    public static void deleteFileNoDirectory(File dir) {
        if (dir == null || !dir.exists()) {
            return;
        }
        if (dir.isFile()) {
            dir.delete();
            return;
        }
        File[] files = dir.listFiles();
        // listFiles returns null for an unreadable directory; the walk then skips that folder and
        // goes on with its siblings.
        if (files == null) {
            return;
        }
        for (File f : files) {
            deleteFileNoDirectory(f);
        }
    }

    /**
     * Writes bitmap as a JPEG (quality 100) to path.
     */
    public static boolean saveBitToLocal(Bitmap bitmap, String path) {
        if (bitmap == null) {
            return false;
        }
        FileOutputStream out = null;
        try {
            File file = new File(path);
            if (file.getParentFile() != null && !file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
            }
            out = new FileOutputStream(file);
            // The encoder's own result is returned, so a bitmap it refuses gives false even though
            // the file has already been created.
            boolean ok = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            return ok;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            close(out);
        }
    }

    private static void close(java.io.Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException ignored) {
            }
        }
    }
}
