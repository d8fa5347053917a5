package com.pelvonor.chat.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.widget.Toast;

import com.pelvonor.chat.MyApplication;

/**
 * One Toast shared by the whole app: a new message replaces the one on screen instead of
 * queueing behind it. After cancelToast (leaving a screen with back) nothing is shown until the
 * next screen resumes and calls resumeCancelToast.
 */
public class ToastUtils {
    private static ToastUtils mInstance;
    private Toast mToast;
    private boolean isCancel = false;

    private ToastUtils() {
    }

    public static synchronized ToastUtils getInstance() {
        if (mInstance == null) {
            mInstance = new ToastUtils();
        }
        return mInstance;
    }

    /**
     * Shows msg at once for the short duration.
     */
    public Toast showToast(Context context, String msg) {
        return showToast(context, msg, Toast.LENGTH_SHORT);
    }

    /**
     * Shows msg with the given duration and returns the toast; calling show() on it again only
     * keeps the same toast on screen.
     */
    @SuppressLint("ShowToast")
    public Toast showToast(Context context, String msg, int duration) {
        Context appContext = context != null ? context.getApplicationContext() : MyApplication.applicationContext;
        if (mToast == null) {
            mToast = Toast.makeText(appContext, msg, duration);
        } else {
            mToast.setText(msg);
            mToast.setDuration(duration);
        }
        if (!isCancel) {
            mToast.show();
        }
        return mToast;
    }

    public Toast showToast(String msg, int duration) {
        return showToast(MyApplication.applicationContext, msg, duration);
    }

    /**
     * Hides the toast on screen and keeps later ones hidden until resumeCancelToast.
     */
    public void cancelToast() {
        isCancel = true;
        if (mToast != null) {
            mToast.cancel();
            mToast = null;
        }
    }

    public void resumeCancelToast() {
        isCancel = false;
    }
}
