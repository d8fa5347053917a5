// Stand-in for the China Unicom one-tap sign-in SDK (com.unicom.xiaowo.login), not served. The
// carrier's number service cannot be reached here, so the pre-check and the sign-in answer
// "unavailable" (resultCode other than "0") on the main thread, and the app falls back to SMS
// sign-in.
package com.unicom.xiaowo.login;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public class UniAuthHelper {
    public static final String RESULT_UNAVAILABLE = "-1";

    private static UniAuthHelper instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private UniAuthHelper() {
    }

    public static synchronized UniAuthHelper getInstance(Context context) {
        if (instance == null) {
            instance = new UniAuthHelper();
        }
        return instance;
    }

    public void getLoginPhone(String appId, String appSecret, ResultListener listener) {
        answerUnavailable(listener);
    }

    public void login(String appId, String appSecret, ResultListener listener) {
        answerUnavailable(listener);
    }

    private void answerUnavailable(final ResultListener listener) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                JSONObject result = new JSONObject();
                try {
                    result.put("resultCode", RESULT_UNAVAILABLE);
                    result.put("resultMsg", "one-tap sign-in not available");
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
                listener.onResult(result.toString());
            }
        });
    }
}
