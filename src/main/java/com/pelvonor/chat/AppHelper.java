package com.pelvonor.chat;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;

import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.common.permission.PermissionManager;
import com.pizidea.imagepicker.AndroidImagePicker;

import java.io.File;

/**
 * The app's cache folders on external storage (created on first use) and the photo picker.
 * <p>
 * Layout: &lt;external storage&gt;/chat/{img,video,apk,zip,webp,web,database}.
 */
public class AppHelper {
    private static final String ROOT = "chat";

    public static boolean hasPermission(Context context, String permission) {
        return PermissionManager.hasPermission(context, permission);
    }

    /**
     * Opens the picker for up to limit photos; the picked files come back to listener.
     */
    public static void pickPhotos(Context context, int limit, boolean showCamera, boolean crop,
                                  AndroidImagePicker.OnImagePickCompleteListener listener) {
        Activity activity = OtherUtils.scanForActivity(context);
        if (activity == null || limit <= 0) {
            return;
        }
        AndroidImagePicker.getInstance().pickMulti(activity, showCamera, limit, listener);
    }

    public static String getLBRootCachePathDir() {
        File root = new File(Environment.getExternalStorageDirectory(), ROOT);
        return mkdirs(root);
    }

    public static String getLBImgCachePathDir() {
        return sub("img");
    }

    public static String getLBVideoCachePathDir() {
        return sub("video");
    }

    public static String getLBApkCachePathDir() {
        return sub("apk");
    }

    public static String getLBZipCachePathDir() {
        return sub("zip");
    }

    public static String getLBWebpCachePathDir() {
        return sub("webp");
    }

    public static String getLBWebCachePathDir() {
        return sub("web");
    }

    public static String getDatabaseCachePathDir() {
        return sub("database");
    }

    private static String sub(String name) {
        return mkdirs(new File(getLBRootCachePathDir(), name));
    }

    /**
     * The path is returned even when the folder cannot be made.
     */
    private static String mkdirs(File dir) {
        try {
            if (!dir.exists()) {
                dir.mkdirs();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dir.getAbsolutePath();
    }
}
