/*
 * Writes error-level log lines, under a fixed tag or under one the caller gives.
 */
package com.torvalia.wtbeautylibrary.utils;

import android.util.Log;

/**
 * 调试日志
 */
public class D {
    private static final String TAG = "WTBeauty";

    public static void e(String msg) {
        Log.e(TAG, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
