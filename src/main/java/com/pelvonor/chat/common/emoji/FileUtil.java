package com.pelvonor.chat.common.emoji;

import android.text.TextUtils;

import com.pelvonor.chat.AppHelper;

import java.io.File;

/**
 * File name helpers for message attachments.
 */
public class FileUtil {

    /**
     * "/a/b/c.jpg" gives "c.jpg".
     */
    public static String getFileNameFromPath(String filepath) {
        if (TextUtils.isEmpty(filepath)) {
            return "";
        }
        int last = filepath.lastIndexOf('/');
        return last >= 0 ? filepath.substring(last + 1) : filepath;
    }

    /**
     * Where a downloaded attachment with this name is kept: the image cache folder.
     */
    public static String getCacheFilePath(String fileName) {
        return AppHelper.getLBImgCachePathDir() + File.separator + getFileNameFromPath(fileName);
    }
}
