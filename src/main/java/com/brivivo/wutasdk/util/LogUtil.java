/*
 * Writes debug-level logs under one tag, but only while the public debug flag, off by default, is
 * set.
 */
package com.brivivo.wutasdk.util;

import android.util.Log;

/**
 * SDK日志
 */
public class LogUtil {
    private static final String TAG = "WuTaSDK";
    public static boolean debug = false;

    public static void setDebug(boolean enable) {
        debug = enable;
    }

    public static void log(String msg) {
        if (debug) {
            Log.d(TAG, msg);
        }
    }
}
