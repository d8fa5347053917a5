// Stand-in for the Tencent captcha SDK (com.tencent.captchasdk). The captcha is a web page served
// by its maker and cannot be loaded or solved here, so show() reports the load failure
// (ret -1001, as the callers handle it) to the listener on the main thread instead of showing a
// page; nothing is ever verified.
package com.tencent.captchasdk;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public class TCaptchaDialog extends Dialog {
    public static final int RET_LOAD_ERROR = -1001;

    private final String appid;
    private final TCaptchaVerifyListener listener;

    public TCaptchaDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener,
                          String appid, TCaptchaVerifyListener listener, String params) {
        super(context);
        setCancelable(cancelable);
        setOnCancelListener(cancelListener);
        this.appid = appid;
        this.listener = listener;
    }

    @Override
    public void show() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                JSONObject result = new JSONObject();
                try {
                    result.put("ret", RET_LOAD_ERROR);
                    result.put("appid", appid);
                    result.put("info", "captcha service not available");
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
                listener.onVerifyCallback(result);
            }
        });
    }
}
