package com.pelvonor.common.log;

/**
 * Thin wrapper over android.util.Log. Every message is also handed to the one callback set through
 * setLogCallBack, so a debug screen can list what the app logs.
 */
public class Log {

    public interface LogCallBack {
        void onLogCallBack(String tag, String message);
    }

    private static LogCallBack sLogCallBack;

    /**
     * Replaces any callback set before. Null stops forwarding.
     */
    public static void setLogCallBack(LogCallBack callBack) {
        sLogCallBack = callBack;
    }

    public static void v(String tag, String msg) {
        android.util.Log.v(tag, String.valueOf(msg));
        callBack(tag, msg);
    }

    public static void d(String tag, String msg) {
        android.util.Log.d(tag, String.valueOf(msg));
        callBack(tag, msg);
    }

    public static void i(String tag, String msg) {
        android.util.Log.i(tag, String.valueOf(msg));
        callBack(tag, msg);
    }

    public static void w(String tag, String msg) {
        android.util.Log.w(tag, String.valueOf(msg));
        callBack(tag, msg);
    }

    public static void e(String tag, String msg) {
        android.util.Log.e(tag, String.valueOf(msg));
        callBack(tag, msg);
    }

    public static void e(String tag, String msg, Throwable tr) {
        android.util.Log.e(tag, String.valueOf(msg), tr);
        callBack(tag, msg);
    }

    private static void callBack(String tag, String msg) {
        LogCallBack callBack = sLogCallBack;
        if (callBack != null) {
            callBack.onLogCallBack(tag, msg);
        }
    }
}
