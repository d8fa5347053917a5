// Stand-in for the China Mobile one-tap sign-in SDK (com.cmic.sso.sdk), not served. The network
// and operator are read from the device (ConnectivityManager, the SIM's MCC+MNC); the carrier's
// number service cannot be reached here, so the pre-check and the sign-in answer "unavailable"
// (a resultCode other than 103000) on the main thread and the app falls back to SMS sign-in.
package com.cmic.sso.sdk.auth;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.cmic.sso.sdk.AuthThemeConfig;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The theme config and the SMSAuthOn switch are only stored here and never read, and the app id,
 * app key and timeout are ignored, whereas the SDK uses them to style its sign-in page and to call
 * the carrier's number service.
 */
public class AuthnHelper {
    public static final String RESULT_UNAVAILABLE = "-1";

    private static AuthnHelper instance;

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private AuthThemeConfig themeConfig;
    private boolean smsAuthOn;

    private AuthnHelper(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized AuthnHelper getInstance(Context context) {
        if (instance == null) {
            instance = new AuthnHelper(context);
        }
        return instance;
    }

    /** {"operatorType": 1 mobile / 2 unicom / 3 telecom / 0 other, "networkType": 0 none / 1 data / 2 wifi / 3 both}. */
    public JSONObject getNetworkType(Context context) {
        int networkType = 0;
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            boolean mobile = false;
            boolean wifi = false;
            for (NetworkInfo info : cm.getAllNetworkInfo()) {
                if (info != null && info.isConnected()) {
                    if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
                        mobile = true;
                    } else if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                        wifi = true;
                    }
                }
            }
            networkType = mobile && wifi ? 3 : mobile ? 1 : wifi ? 2 : 0;
        }
        int operatorType = 0;
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String operator = tm == null ? null : tm.getSimOperator();
        if (operator != null) {
            switch (operator) {
                case "46000":
                case "46002":
                case "46004":
                case "46007":
                case "46008":
                    operatorType = 1;
                    break;
                case "46001":
                case "46006":
                case "46009":
                    operatorType = 2;
                    break;
                case "46003":
                case "46005":
                case "46011":
                    operatorType = 3;
                    break;
                default:
                    break;
            }
        }
        JSONObject result = new JSONObject();
        try {
            result.put("operatorType", String.valueOf(operatorType));
            result.put("networkType", String.valueOf(networkType));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return result;
    }

    public void SMSAuthOn(boolean on) {
        smsAuthOn = on;
    }

    public void setAuthThemeConfig(AuthThemeConfig config) {
        themeConfig = config;
    }

    public void getPhoneInfo(String appId, String appKey, long timeoutMillis, TokenListener listener) {
        answerUnavailable(listener);
    }

    public void loginAuth(String appId, String appKey, TokenListener listener) {
        answerUnavailable(listener);
    }

    public void quitAuthActivity() {
        // No sign-in page is ever opened.
    }

    private void answerUnavailable(final TokenListener listener) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                JSONObject result = new JSONObject();
                try {
                    result.put("resultCode", RESULT_UNAVAILABLE);
                    result.put("desc", "one-tap sign-in not available");
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
                listener.onGetTokenComplete(0, result);
            }
        });
    }
}
