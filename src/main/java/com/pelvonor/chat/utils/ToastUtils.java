package com.pelvonor.chat.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import com.pelvonor.chat.MyApplication;

/**
 * One Toast shared by the whole app: a new message replaces the one on screen instead of
 * queueing behind it. cancelToast (on back) hides it; while the screen that was left is closing,
 * its late messages stay hidden, until the next screen resumes and calls resumeCancelToast.
 */
public class ToastUtils {
    private static ToastUtils mInstance;
    private Toast mToast;
    private boolean isCancel = false;
    /** The screen on top when cancelToast ran. */
    private Activity cancelledBy;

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
        // A back press that did not close the screen (a panel was closed instead) ends the quiet
        // time at once.
        if (isCancel && (cancelledBy == null || !cancelledBy.isFinishing())) {
            resumeCancelToast();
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
     * Hides the toast on screen; the closing screen's later messages are not shown.
     */
    public void cancelToast() {
        isCancel = true;
        cancelledBy = MyApplication.getInstance() != null ? MyApplication.getInstance().getTopActivityStance() : null;
        if (mToast != null) {
            mToast.cancel();
            mToast = null;
        }
    }

    public void resumeCancelToast() {
        isCancel = false;
        cancelledBy = null;
    }
}
