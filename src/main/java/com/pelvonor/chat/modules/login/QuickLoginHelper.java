/*
 * Wraps three operators' one-tap login SDKs behind one shared instance: AuthnHelper for the Cmcc
 * methods, CtAuth for the Ct methods and UniAuthHelper for the Cucc methods. getOperatorType and
 * getNetworkType read AuthnHelper's network info. Each check method reports availability through
 * CallBack.onCallBack(int). Each login method runs the operator's authorization and reports
 * through onCallBack(code, token, authCode, msg), where 0 means success and -1 is the default for
 * failure or an unparsable result. The only shared state is expiredTime: checkCt uses it to skip a
 * repeat pre-login, and loginCt clears it after a successful login.
 */
package com.pelvonor.chat.modules.login;

import android.text.TextUtils;

import cn.com.chinatelecom.account.sdk.AuthPageConfig;
import cn.com.chinatelecom.account.sdk.CtAuth;
import cn.com.chinatelecom.account.sdk.ResultListener;

import com.cmic.sso.sdk.AuthThemeConfig;
import com.cmic.sso.sdk.auth.AuthnHelper;
import com.cmic.sso.sdk.auth.TokenListener;
import com.pelvonor.chat.MyApplication;
import com.pelvonor.chat.config.Constants;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.common.log.Log;
import com.quezhao.huakui.R;
import com.unicom.xiaowo.login.UniAuthHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class QuickLoginHelper {

    private static final String TAG = "QuickLoginHelper";
    private static QuickLoginHelper mInstance;

    /**
     * The instance is created on the first call and reused afterward, so expiredTime persists
     * between checkCt and loginCt calls.
     */
    public static QuickLoginHelper getInstance() {
        if (mInstance == null)
            mInstance = new QuickLoginHelper();
        return mInstance;
    }


    /**
     * Returns 0 when AuthnHelper gives no info or has no operatorType key. Values 1 to 3 each log
     * their own label and any other value logs a fallback label; the value is returned unchanged
     * in every case. optInt also converts a numeric string, so "2" becomes 2.
     */
    public int getOperatorType() {
        int operatorType = 0;
        JSONObject jsonObject = AuthnHelper.getInstance(MyApplication.applicationContext)
                .getNetworkType(MyApplication.applicationContext);
        if (jsonObject == null)
            return operatorType;
        if (jsonObject.has("operatorType")) {
            operatorType = jsonObject.optInt("operatorType");
            switch (operatorType) {
                case 1:
                    Log.w(TAG, "getOperatorType: 中国移动");
                    break;
                case 2:
                    Log.w(TAG, "getOperatorType: 中国联通");
                    break;
                case 3:
                    Log.w(TAG, "getOperatorType: 中国电信");
                    break;
                default:
                    Log.w(TAG, "getOperatorType: 不是三大运营商");
                    break;
            }
        }
        return operatorType;
    }

    /**
     * Follows the same pattern as getOperatorType with the networkType key: 0 when the info or key
     * is absent, otherwise the parsed value after its label is logged.
     */
    public int getNetworkType() {
        int networkType = 0;
        JSONObject jsonObject = AuthnHelper.getInstance(MyApplication.applicationContext)
                .getNetworkType(MyApplication.applicationContext);
        if (jsonObject == null)
            return networkType;
        if (jsonObject.has("networkType")) {
            networkType = jsonObject.optInt("networkType");
            switch (networkType) {
                case 1:
                    Log.w(TAG, "getNetworkType: 流量");
                    break;
                case 2:
                    Log.w(TAG, "getNetworkType: WIFI");
                    break;
                case 3:
                    Log.w(TAG, "getNetworkType: 流量数据 WIFI 同开");
                    break;
                default:
                    Log.w(TAG, "getNetworkType: 没开wifi，没有流量");
                    break;
            }
        }
        return networkType;
    }


    /**
     * Compared with System.currentTimeMillis(), so it is treated as epoch milliseconds. It starts
     * at 0, which makes the first checkCt always run a pre-login.
     */
    private long expiredTime;


    public void checkCmcc(final CallBack callBack) {
        // Success is reported only when resultCode is the string "103000"; a null JSON or any
        // other code reports -1. The SDK's int code is only logged.
        AuthnHelper.getInstance(MyApplication.applicationContext).getPhoneInfo(Constants._CMCC_APP_ID_, Constants._CMCC_APP_KEY_, 2000L, new TokenListener() {
            @Override
            public void onGetTokenComplete(int code, JSONObject jsonObject) {
                int resultCode = -1;
                if (jsonObject != null) {
                    Log.w(TAG, "checkCmcc: SDKRequestCode: " + code + " JSONObject:" + jsonObject.toString());

                    if (jsonObject.has("resultCode") && TextUtils.equals("103000", jsonObject.optString("resultCode"))) {
                        resultCode = 0;
                    }
                }
                if (callBack != null)
                    callBack.onCallBack(resultCode);
            }
        });
    }

    public void loginCmcc(final CallBack callBack) {
        AuthnHelper.getInstance(MyApplication.applicationContext).SMSAuthOn(true);

        // The theme is rebuilt on every call and applied before loginAuth opens the page. Image
        // settings take resource names as strings, and the offsets place the logo, number, slogan,
        // button, switch and privacy rows.
        AuthThemeConfig mAuthThemeConfig = new AuthThemeConfig
                .Builder()

                .setAuthNavTransparent(false)
                .setNavColor(MyApplication.applicationContext.getResources().getColor(R.color.white))
                .setNavText("登录")
                .setNavTextColor(MyApplication.applicationContext.getResources().getColor(R.color.black80))
                .setNavReturnImgPath("icon_back_red")

                .setLogoImgPath("app_launcher")
                .setLogoWidthDip(70)
                .setLogoHeightDip(70)
                .setLogoHidden(false)
                .setNumberColor(MyApplication.applicationContext.getResources().getColor(R.color.black))
                .setNumberSize(14)
                .setSwitchAccTextColor(0xff329af3)
                .setSwitchAccHidden(true)
                .setLogBtnText("本机号码一键登录")
                .setLogBtnTextColor(0xffffffff)
                .setLogBtnImgPath("bg_gradient_fans")
                .setAuthBGImgPath("umcsdk_rootbg")

                .setClauseOne("《" + MyApplication.applicationContext.getResources().getString(R.string.application_name) + "注册协议》", ApiUtils.getApiUserAgreement())
                .setClauseTwo("《隐私协议》", ApiUtils.getApiUserPrivacyAgreement())
                .setClauseColor(MyApplication.applicationContext.getResources().getColor(R.color.black), MyApplication.applicationContext.getResources().getColor(R.color.mainTextColor))
                .setUncheckedImgPath("umcsdk_uncheck_image")
                .setCheckedImgPath("umcsdk_check_image")

                .setSloganTextColor(0xff999999)

                .setLogoOffsetY(100)
                .setNumFieldOffsetY(170)
                .setSloganOffsetY(230)
                .setLogBtnOffsetY(254)
                .setSwitchOffsetY(310)
                .setPrivacyOffsetY_B(30)

                .setSmsLogBtnText("短信验证码登录")
                .setSmsLogBtnTextColor(0xffffffff)
                .setSmsNavText("短信验证码登录")
                .setSmsCodeBtnTextColor(0xffffffff)

                .setSmsNavTransparent(false)
                .setPrivacyState(true)
                .build();

        AuthnHelper.getInstance(MyApplication.applicationContext).setAuthThemeConfig(mAuthThemeConfig);
        //通用弹窗授权页
        AuthnHelper.getInstance(MyApplication.applicationContext).loginAuth(Constants._CMCC_APP_ID_, Constants._CMCC_APP_KEY_, new TokenListener() {
            @Override
            public void onGetTokenComplete(int code, JSONObject jsonObject) {
                int resultCode = -1;
                String token = "";
                String msg = "";
                if (jsonObject != null) {
                    Log.w(TAG, "loginCmcc: SDKRequestCode: " + code + " JSONObject:" + jsonObject.toString());

                    // A non-"103000" resultCode leaves msg empty; msg holds the whole JSON only
                    // when the resultCode key is absent. On success without a token key, the token
                    // stays empty.
                    if (jsonObject.has("resultCode")) {
                        if (TextUtils.equals("103000", jsonObject.optString("resultCode"))) {
                            if (jsonObject.has("token")) {
                                token = jsonObject.optString("token");
                            }
                            resultCode = 0;
                        }
                    } else
                        msg = jsonObject.toString();
                }
                // The auth page is closed in every outcome before the callback runs.
                AuthnHelper.getInstance(MyApplication.applicationContext).quitAuthActivity();
                if (callBack != null)
                    callBack.onCallBack(resultCode, token, "", msg);
            }
        });
    }


    public void checkCt(final CallBack callBack) {
        // A cached pre-login is reused only while more than 60 s remain before expiredTime. For
        // example, expiredTime at now + 90 000 ms reports 0 at once, but now + 30 000 ms triggers
        // a new requestPreLogin.
        if (System.currentTimeMillis() < (expiredTime - 60 * 1000)) {
            if (callBack != null)
                callBack.onCallBack(0);
        } else {
            CtAuth.getInstance().requestPreLogin(null, new ResultListener() {
                @Override
                public void onResult(String result) {
                    int resultCode = -1;
                    if (result != null)
                        try {
                            Log.w(TAG, "checkCt: result: " + result);
                            JSONObject jsonObject = new JSONObject(result);
                            // expiredTime is updated whenever the data carries it, even when
                            // result is not "0".
                            if (jsonObject.has("data") && jsonObject.getJSONObject("data").has("expiredTime")) {
                                expiredTime = jsonObject.getJSONObject("data").optLong("expiredTime");
                            }
                            // Only the string "0" counts as success; a parse error or null result
                            // keeps -1.
                            if (jsonObject.has("result") && "0".equals(jsonObject.getString("result"))) {
                                resultCode = 0;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    if (callBack != null)
                        callBack.onCallBack(resultCode);
                }
            });
        }
    }


    public void checkCucc(final CallBack callBack) {
        UniAuthHelper.getInstance(MyApplication.applicationContext).getLoginPhone(Constants._CUCC_APP_ID_, Constants._CUCC_APP_SECRET_, new com.unicom.xiaowo.login.ResultListener() {
            @Override
            public void onResult(String result) {
                Log.w(TAG, "checkCucc onResult: " + result);
                int code = -1;
                try {
                    // A null or non-JSON result throws into the outer catch and leaves code at -1.
                    JSONObject jsonObject = new JSONObject(result);
                    String resultCode = jsonObject.optString("resultCode");
                    if ("0".equals(resultCode)) {
                        code = 0;
                    } else {
                        try {
                            // A non-zero numeric resultCode is passed through as it is, for
                            // example "1" becomes 1, and an empty or non-numeric code gives -1. So
                            // callers of checkCucc can get codes other than 0 and -1.
                            code = Integer.valueOf(resultCode).intValue();
                        } catch (Exception e) {
                            // 非数字
                            e.printStackTrace();
                            code = -1;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (callBack != null)
                    callBack.onCallBack(code);
            }
        });
    }

    public void loginCucc(final CallBack callBack) {
        UniAuthHelper.getInstance(MyApplication.applicationContext).login(Constants._CUCC_APP_ID_, Constants._CUCC_APP_SECRET_, new com.unicom.xiaowo.login.ResultListener() {
            @Override
            public void onResult(String result) {
                int resultCode = -1;
                String msg = "";
                String token = "";

                try {
                    // An empty or null result skips parsing, so the callback gets -1 with an empty
                    // token and message.
                    if (!TextUtils.isEmpty(result)) {
                        JSONObject jsonObject = new JSONObject(result);
                        Log.w(TAG, "loginCucc: result: " + result);
                        if (jsonObject.has("resultCode")) {
                            String resultCodeStr = jsonObject.optString("resultCode");
                            if (jsonObject.has("resultMsg")) {
                                msg = jsonObject.getString("resultMsg");
                            }

                            //解析resultData，获取对应的token
                            if (jsonObject.has("resultData")) {
                                // The token and resultMsg are read whether or not the call
                                // succeeded, so a failure can still carry a message.
                                if (jsonObject.getJSONObject("resultData").has("access_token")) {
                                    token = jsonObject.getJSONObject("resultData").getString("access_token");
                                }
                            }

                            if (TextUtils.equals("0", resultCodeStr)) {
                                // 获取token成功
                                resultCode = 0;
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (callBack != null)
                    callBack.onCallBack(resultCode, token, "", msg);
            }
        });
    }


    public void loginCt(final CallBack callBack) {
        // The CtAuth page, its privacy dialog and its privacy webview all use this app's layouts
        // and view IDs.
        AuthPageConfig authPageConfig = new AuthPageConfig.Builder()
                .setAuthActivityLayoutId(R.layout.ct_account_auth_activity)
                .setAuthActivityViewIds(
                        R.id.ct_account_nav_goback,
                        R.id.ct_account_desensphone,
                        R.id.ct_account_brand_view,
                        R.id.ct_account_login_btn,
                        R.id.ct_account_login_loading,
                        R.id.ct_account_login_text,
                        R.id.ct_account_other_login_way,
                        R.id.ct_auth_privacy_checkbox,
                        R.id.ct_auth_privacy_text)
                .setPrivacyDialogLayoutId(R.layout.ct_account_privacy_dialog)
                .setPrivacyDialogViewIds(
                        R.id.ct_account_dialog_link,
                        R.id.ct_account_dialog_cancel,
                        R.id.ct_account_dialog_confirm)
                .setWebviewActivityLayoutId(R.layout.ct_account_privacy_webview_activity)
                .setWebviewActivityViewIds(
                        R.id.ct_account_webview_goback,
                        R.id.ct_account_progressbar_gradient,
                        R.id.ct_account_webview)
                .build();

        CtAuth.getInstance().openAuthActivity(MyApplication.applicationContext, authPageConfig, new ResultListener() {
            @Override
            public void onResult(String result) {
                int resultCode = -1;
                String msg = "";
                String accessCode = "";
                String authCode = "";
                if (result != null)
                    try {
                        Log.w(TAG, "loginCt: result: " + result);
                        JSONObject jsonObject = new JSONObject(result);
                        if (jsonObject.has("msg")) {
                            msg = jsonObject.getString("msg");
                        }

                        if (jsonObject.has("result") && "0".equals(jsonObject.getString("result"))) {
                            resultCode = 0;
                            // Clearing the cached expiry makes the next checkCt run a fresh
                            // pre-login instead of reusing the cached window.
                            expiredTime = 0;
                        }

                        // accessCode is passed in the callback's token slot and authCode in the
                        // third slot.
                        if (jsonObject.has("data")) {
                            if (jsonObject.getJSONObject("data").has("accessCode")) {
                                accessCode = jsonObject.getJSONObject("data").getString("accessCode");
                            }
                            if (jsonObject.getJSONObject("data").has("authCode")) {
                                authCode = jsonObject.getJSONObject("data").getString("authCode");
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                if (callBack != null)
                    callBack.onCallBack(resultCode, accessCode, authCode, msg);
                // Unlike loginCmcc, the auth page is closed only after the callback has run.
                CtAuth.getInstance().finishAuthActivity();
            }
        });
    }


    /**
     * Both methods have empty bodies, so a subclass overrides only the variant it needs: check
     * methods call the int form and login methods call the four-argument form. Because the methods
     * are package-private, only subclasses in this package can override them.
     */
    public static abstract class CallBack {
        void onCallBack(int code) {
        }

        void onCallBack(int code, String token, String AuthCode, String msg) {
        }
    }
}
