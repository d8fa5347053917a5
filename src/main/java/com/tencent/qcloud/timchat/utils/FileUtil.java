package com.tencent.qcloud.timchat.utils;

import com.pelvonor.chat.MyApplication;

import java.io.File;

/**
 * File names and the app's cache folder.
 */
public class FileUtil {

    private FileUtil() {
    }

    /**
     * The last path segment: "a/b/c.jpg" gives "c.jpg"; null stays null.
     */
    public static String getFileNameFromPath(String path) {
        if (path == null) {
            return null;
        }
        int index = path.lastIndexOf('/');
        return index >= 0 ? path.substring(index + 1) : path;
    }

    /**
     * Where a file of this name is kept in the app's cache folder.
     */
    public static String getCacheFilePath(String fileName) {
        return new File(MyApplication.applicationContext.getCacheDir(), getFileNameFromPath(fileName)).getAbsolutePath();
    }
}
