// Stand-in for the China Telecom one-tap sign-in SDK (cn.com.chinatelecom.account.sdk), not
// served. The carrier's number service cannot be reached here, so the pre-login and the sign-in
// answer "unavailable" (result other than "0") on the main thread, and the app falls back to SMS
// sign-in; no page is opened.
package cn.com.chinatelecom.account.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public class CtAuth {
    public static final int RESULT_UNAVAILABLE = -1;

    private static CtAuth instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private String appId;

    private CtAuth() {
    }

    public static synchronized CtAuth getInstance() {
        if (instance == null) {
            instance = new CtAuth();
        }
        return instance;
    }

    public void init(Context context, String appId, String appSecret, boolean debug) {
        this.appId = appId;
    }

    public void requestPreLogin(CtSetting setting, ResultListener listener) {
        answerUnavailable(listener);
    }

    public void openAuthActivity(Context context, AuthPageConfig config, ResultListener listener) {
        answerUnavailable(listener);
    }

    public void finishAuthActivity() {
        // No sign-in page is ever opened.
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
                    result.put("result", RESULT_UNAVAILABLE);
                    result.put("msg", appId == null ? "not initialised" : "one-tap sign-in not available");
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
                listener.onResult(result.toString());
            }
        });
    }
}
