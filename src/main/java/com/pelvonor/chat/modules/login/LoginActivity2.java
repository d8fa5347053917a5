/*
 * Runs the login screen, which offers WeChat, QQ, phone and one-tap carrier login. Each of those
 * paths first requests storage and phone-state permissions under request code 1, and the `login`
 * field tells onRequestPermissionsResult which path to resume. On creation it fetches per-channel
 * captcha flags and caches them in PreferenceManager, and check() reads those flags to decide
 * whether a TCaptchaDialog must pass before login() starts QQ or WeChat auth. One-tap login runs
 * in two phases: an environment probe, and on success a token request whose token goes to
 * UserHelper.login. The listener installed in setCallBack opens MainActivity and finishes this
 * screen once UserHelper reports completion.
 */
package com.pelvonor.chat.modules.login;

import android.Manifest.permission;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.chinatelecom.account.sdk.CtAuth;

import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.pelvonor.chat.AppHelper;
import com.pelvonor.chat.CheckUpdateVersionHelper;
import com.pelvonor.chat.MyApplication;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.UserHelper;
import com.pelvonor.chat.base.BaseActivity;
import com.pelvonor.chat.config.Constants;
import com.pelvonor.chat.customview.PopLoading;
import com.pelvonor.chat.customview.webview.MyWebView;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.ShowCaptcha;
import com.pelvonor.chat.model.User;
import com.pelvonor.chat.modules.main.MainActivity;
import com.pelvonor.chat.receiver.WeChatLoginReceiver;
import com.pelvonor.chat.thridparty.ilive.OnLoginListener;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.BuriedPointHelper;
import com.pelvonor.chat.utils.ToastUtils;
import com.quezhao.huakui.R;
import com.tencent.captchasdk.TCaptchaDialog;
import com.tencent.captchasdk.TCaptchaVerifyListener;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONObject;

public class LoginActivity2 extends BaseActivity implements View.OnClickListener{

    /**
     * Set to true once a QQ or WeChat login has been handed off, and reset to false in onComplete
     * and loginPhone.
     */
    public boolean isClick = false;
    private boolean isShowGender = false;
    /**
     * Recreated on every wxLogin call; sendAuthRequest depends on it having been set there first.
     */
    private IWXAPI wxapi;
    /**
     * Created lazily on the first WeChat attempt. onDestroy unregisters it and sets it to null.
     */
    private WeChatLoginReceiver weChatLoginReceiver;
    private RadioButton rb_online;
    private RadioButton rb_channel_default;
    private RadioButton rb_zego_appid_huakui;
    private RadioButton rb_dns_default;
    private ImageView btn_quick_bg;
    private TextView btn_quick;

    /**
     * Stores the phase passed to the last checkQuickLogin call: true for the environment probe,
     * false for the token login.
     */
    private boolean isCheckLogin;

    /**
     * Every entry point requests these three permissions together under request code 1.
     * onRequestPermissionsResult matches denials against exactly these names.
     */
    private String[] permissionMustNeedManifest = {
            permission.READ_EXTERNAL_STORAGE,
            permission.WRITE_EXTERNAL_STORAGE,
            permission.READ_PHONE_STATE,
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setSwipeBackEnable(false);
        setContentView(R.layout.activity_login3);
        hideStatusBar();
        setCallBack();
        // initView must run before initClickEvent, because initView assigns btn_quick and
        // initClickEvent dereferences it.
        initView();
        initClickEvent();
        // Asynchronous: the screen is usable before the captcha flags arrive, and until then
        // check() works from whatever values PreferenceManager already cached.
        initData();
    }

    private void initData() {

        String url = ApiUtils.getApiUserInfoBeforeLogin("show_captcha");
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // showErrorCode returning true means the response carried an error, so the
                    // cached flags stay untouched.
                    if (MySingleton.showErrorCode(LoginActivity2.this, response)) {
                        return;
                    }

                    User user = JSON.parseObject(response.toString(), User.class);
                    ShowCaptcha showCaptcha = user.getShow_captcha();
                    // When the response has no show_captcha block, the flags cached earlier stay
                    // in force.
                    if (showCaptcha != null) {
                        // Each flag is written only when it differs from the cached one. A null
                        // cached value would throw here, and the catch below would swallow it,
                        // leaving the remaining flags unwritten.
                        if (!PreferenceManager.getInstance().getShowCaptchaPhone().equals(showCaptcha.getPhone())) {
                            PreferenceManager.getInstance().setShowCaptchaPhone(showCaptcha.getPhone());
                        }
                        if (!PreferenceManager.getInstance().getShowCaptchaQq().equals(showCaptcha.getQq())) {
                            PreferenceManager.getInstance().setShowCaptchaQq(showCaptcha.getQq());
                        }
                        if (!PreferenceManager.getInstance().getShowCaptchaWx().equals(showCaptcha.getWx())) {
                            PreferenceManager.getInstance().setShowCaptchaWx(showCaptcha.getWx());
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
            }
        });
        // A 5-second initial timeout with 3 retries at Volley's default multiplier of 1 gives up
        // to four attempts, timing out at 5, 10, 20 and 40 seconds.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5 * 1000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().addToRequestQueue(jsonObjectRequest);
    }

    private void initView() {
        // The four debug switch groups are hidden. Only the environment pair reflects
        // ApiUtils.isOnline(); the other groups are fixed on their first option.
        RadioGroup rg_switch_for_debug = findViewById(R.id.rg_switch_for_debug);
        rg_switch_for_debug.setVisibility(View.GONE);
        rb_online = findViewById(R.id.rb_online);
        rb_online.setChecked(ApiUtils.isOnline());
        RadioButton rb_test = findViewById(R.id.rb_test);
        rb_test.setChecked(!ApiUtils.isOnline());
        rg_switch_for_debug.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
            }
        });

        RadioGroup rg_switch_channel_for_debug = findViewById(R.id.rg_switch_channel_for_debug);
        rg_switch_channel_for_debug.setVisibility(View.GONE);
        rb_channel_default = findViewById(R.id.rb_channel_default);
        rb_channel_default.setChecked(true);
        RadioButton rb_channel_dev = findViewById(R.id.rb_channel_dev);
        rb_channel_dev.setChecked(false);
        rg_switch_channel_for_debug.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
            }
        });

        RadioGroup rg_switch_zego_appid_for_debug = findViewById(R.id.rg_switch_zego_appid_for_debug);
        rg_switch_zego_appid_for_debug.setVisibility(View.GONE);
        rb_zego_appid_huakui = findViewById(R.id.rb_zego_appid_huakui);
        rb_zego_appid_huakui.setChecked(true);
        RadioButton rb_zego_appid_liaoke = findViewById(R.id.rb_zego_appid_liaoke);
        rb_zego_appid_liaoke.setChecked(false);
        rg_switch_zego_appid_for_debug.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
            }
        });

        RadioGroup rg_switch_dns_for_debug = findViewById(R.id.rg_switch_dns_for_debug);
        rg_switch_dns_for_debug.setVisibility(View.GONE);
        rb_dns_default = findViewById(R.id.rb_dns_default);
        rb_dns_default.setChecked(true);
        RadioButton rb_dns_liaoke = findViewById(R.id.rb_dns_liaoke);
        rb_dns_liaoke.setChecked(false);
        rg_switch_dns_for_debug.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
            }
        });
        TextView tv_agreement = findViewById(R.id.tv_agreement);
        // Builds the agreement label from the application name wrapped in title brackets. A tap
        // opens the agreement page through onClick.
        tv_agreement.setText("《" + getString(R.string.application_name) + "注册协议》");
        tv_agreement.setOnClickListener(this);

        findViewById(R.id.tv_private).setOnClickListener(this);
        // btn_quick and btn_quick_bg are kept as fields so noQuickLogin can hide both once one-tap
        // login proves unavailable.
        btn_quick = findViewById(R.id.btn_quick);
        btn_quick_bg = findViewById(R.id.btn_quick_bg);

    }


    private void setCallBack() {
        // onComplete hides the loading view and clears isClick. It then opens MainActivity with
        // from=login; CLEAR_TOP with SINGLE_TOP clears anything above an existing MainActivity and
        // reuses that instance. Finally this screen finishes.
        UserHelper.getInstance().setOnLoginListener(new OnLoginListener() {
            @Override
            public void onComplete() {
                PopLoading.getInstance().hide(LoginActivity2.this);
                isClick = false;
                Intent intent = new Intent(LoginActivity2.this, MainActivity.class);
                intent.putExtra("from","login");
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
                finish();
            }
        });
    }

    private void initClickEvent() {
        findViewById(R.id.btn_wx).setOnClickListener(this);
        findViewById(R.id.btn_qq).setOnClickListener(this);
        findViewById(R.id.btn_phone).setOnClickListener(this);
        btn_quick.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including returns from the WeChat or QQ app.
        CheckUpdateVersionHelper.checkVersionUpdate(this);
        // Re-shows the loading view when the user comes back mid-login, because leaving for the
        // other app may have hidden it.
        if (isClick) {
            PopLoading.getInstance().setText("正在登录").show(this);
        }
    }


    @Override
    protected void onDestroy() {
        // The receiver exists only after a WeChat attempt, so there is nothing to unregister
        // otherwise.
        if (weChatLoginReceiver != null) {
            LocalBroadcastManager.getInstance(MyApplication.applicationContext).unregisterReceiver(weChatLoginReceiver);
            weChatLoginReceiver = null;
        }
        super.onDestroy();
    }

    private String login;
    private TCaptchaDialog dialog;

    /**
     * isClick marks a login as in progress, so onResume shows the loading view again when the user
     * returns from QQ or WeChat. For wx the loading view is shown and isClick set in
     * sendAuthRequest, only after the request is sent.
     */
    private void login() {
        if ("qq".equalsIgnoreCase(login)) {
            openQQLogin(isShowGender);
            // For QQ the loading view and isClick are set right after openQQLogin returns.
            PopLoading.getInstance().setText("正在登录").show(LoginActivity2.this);
            isClick = true;
        } else if ("wx".equalsIgnoreCase(login)) {
            wxLogin();
        }
    }

    //禁止回退键
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes the first back press and shows a hint, so this screen cannot be left without
        // choosing a login method. Repeated presses and other keys return false without reaching
        // super.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            ToastUtils.getInstance().showToast(this, "请选择一个登录方式体验更多精彩");
            return true;
        }
        return false;
    }

    public void wxLogin() {
        try {
            // Created with signature checking on. The checks below run in order: WeChat not
            // installed, then WeChat too old, each ending with a toast and no request.
            wxapi = WXAPIFactory.createWXAPI(this, Constants._WE_CHAT_APP_ID_, true);
            if (!wxapi.isWXAppInstalled()) {
                ToastUtils.getInstance().showToast(this, "请先安装微信", Toast.LENGTH_SHORT).show();
            } else if (!wxapi.isWXAppSupportAPI()) {
                ToastUtils.getInstance().showToast(this, "请先更新微信", Toast.LENGTH_SHORT).show();
            } else {
                // The receiver is registered before the request is sent, so a code broadcast
                // arriving quickly is not missed.
                registerBroadcastReceiver();
                wxapi.registerApp(Constants._WE_CHAT_APP_ID_);
                sendAuthRequest();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void sendAuthRequest() {
        SendAuth.Req req = new SendAuth.Req();
        // Requests the user-info scope. The state value travels with the request and comes back
        // with the response.
        req.scope = "snsapi_userinfo";
        req.state = "wx_login";
        wxapi.sendReq(req);
        PopLoading.getInstance().setText("正在登录").show(LoginActivity2.this);
        isClick = true;
    }

    public void registerBroadcastReceiver() {
        if (weChatLoginReceiver == null) {
            weChatLoginReceiver = new WeChatLoginReceiver(this, isShowGender);
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.pelvonor.chat.action.logincode");
        // Unregistering first keeps repeated taps from registering the same receiver twice.
        // LocalBroadcastManager ignores the unregister call when the receiver is not yet
        // registered.
        LocalBroadcastManager.getInstance(MyApplication.applicationContext).unregisterReceiver(weChatLoginReceiver);
        LocalBroadcastManager.getInstance(MyApplication.applicationContext).registerReceiver(weChatLoginReceiver, filter);
    }

    private void genderOrNot() {
        if ("qq".equalsIgnoreCase(login)) {
            // Reports a tracking code for the chosen channel, then continues to the captcha
            // decision.
            BuriedPointHelper.doBuriedPoint("3");
        }
        if ("wx".equalsIgnoreCase(login)) {
            BuriedPointHelper.doBuriedPoint("4");
        }
        check();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 1 is handled. An empty grantResults, as happens when the request is
        // interrupted, resumes nothing.
        if (requestCode == 1 && grantResults.length > 0) {
            boolean readFlag = true;
            boolean writeFlag = true;
            boolean phone = true;
            // Each denied permission shows its own toast. Read and write storage share one
            // message, so denying both shows it twice.
            for (int i = 0; i < permissions.length; i++) {
                int resId = 0;
                if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                    if (permission.READ_EXTERNAL_STORAGE.equals(permissions[i])) {
                        resId = R.string.no_write_external_storate;
                        readFlag = false;
                    } else if (permission.WRITE_EXTERNAL_STORAGE.equals(permissions[i])) {
                        resId = R.string.no_write_external_storate;
                        writeFlag = false;
                    } else if (permission.READ_PHONE_STATE.equals(permissions[i])) {
                        resId = R.string.no_access_read_phone_state;
                        phone = false;
                    }
                    if (0 != resId) {
                        Toast.makeText(this, resId, Toast.LENGTH_LONG).show();
                    }
                }
            }
            // Storage access is required for every path, while phone state is required only for
            // quick login. For example, storage granted, phone denied and login="wx" still
            // proceeds to genderOrNot.
            if (!readFlag || !writeFlag) {
                return;
            }
            if (TextUtils.equals("phone", login)) {
                loginPhone();
            } else if (TextUtils.equals("wx", login)) {
                genderOrNot();
            } else if (TextUtils.equals("qq", login)) {
                genderOrNot();
            } else if (TextUtils.equals("quick_login", login)) {
                if (!phone) {
                    return;
                }
                checkLogin();
            }
        }
    }

    /**
     * When the permissions are already held, the chosen phase runs at once. Otherwise the
     * permission dialog is shown and onRequestPermissionsResult continues later.
     */
    private void checkQuickLogin(boolean isCheckLogin) {
        this.isCheckLogin = isCheckLogin;
        login = "quick_login";
        if (permissionCheck(permissionMustNeedManifest, 1)) {
            String cachePath = AppHelper.getLBRootCachePathDir();
            if (isCheckLogin) {
                checkLogin();
            } else {
                quickLogin();
            }
        }
    }

    private void checkLogin() {
        int type = QuickLoginHelper.getInstance().getNetworkType();
        // Only network types 1 and 3 allow one-tap login; any other type falls back to phone
        // login.
        if (type == 1 || type == 3) {
            int operatorType = QuickLoginHelper.getInstance().getOperatorType();
            // Operator types 1, 2 and 3 pick the carrier-specific probe. Any other value matches
            // no case, so nothing runs and no loading view appears.
            switch (operatorType) {
                case 3:// 电信
                    PopLoading.getInstance().setText("检测登录环境").show(this);
                    // CtAuth is initialised again before each telecom call, in both the probe and
                    // the login phase.
                    CtAuth.getInstance().init(this, Constants._CT_APP_ID_, Constants._CT_APP_SECRET_, false);
                    checkCt();
                    break;
                case 2:// 联通
                    PopLoading.getInstance().setText("检测登录环境").show(this);
                    checkCucc();
                    break;
                case 1:// 移动
                    PopLoading.getInstance().setText("检测登录环境").show(this);
                    checkCmcc();
                    break;
            }
        } else {
            noQuickLogin();
        }
    }

    private void quickLogin() {
        int type = QuickLoginHelper.getInstance().getNetworkType();
        if (type == 1 || type == 3) {
            int operatorType = QuickLoginHelper.getInstance().getOperatorType();
            switch (operatorType) {
                case 3:// 电信
                    // The token phase mirrors checkLogin's dispatch but shows a different loading
                    // text and calls the login variants.
                    PopLoading.getInstance().setText("准备登录").show(this);
                    CtAuth.getInstance().init(this, Constants._CT_APP_ID_, Constants._CT_APP_SECRET_, false);
                    loginCt();
                    break;
                case 2:// 联通
                    PopLoading.getInstance().setText("准备登录").show(this);
                    loginCucc();
                    break;
                case 1:// 移动
                    PopLoading.getInstance().setText("准备登录").show(this);
                    loginCmcc();
                    break;
            }
        } else {
            noQuickLogin();
        }
    }

    /**
     * Falls back to the phone-login flow and hides the one-tap button and its background for the
     * rest of this screen's life. The null guard covers calls made before initView.
     */
    private void noQuickLogin() {
        clickPhoneLogin();
        if (btn_quick != null) {
            btn_quick.setVisibility(View.GONE);
            btn_quick_bg.setVisibility(View.GONE);
        }
    }

    private void checkCmcc() {
        // Code 0 means the carrier environment supports one-tap login, so checkQuickLogin(false)
        // re-checks permissions and runs the token phase. Any other code falls back to phone
        // login.
        QuickLoginHelper.getInstance().checkCmcc(new QuickLoginHelper.CallBack() {
            @Override
            void onCallBack(int code) {
                PopLoading.getInstance().hide(LoginActivity2.this);
                if (code == 0) {
                    checkQuickLogin(false);
                } else {
                    noQuickLogin();
                }
            }
        });
    }

    private void loginCmcc() {
        QuickLoginHelper.getInstance().loginCmcc(new QuickLoginHelper.CallBack() {
            @Override
            void onCallBack(int code, String token, String authCode, String desc) {
                PopLoading.getInstance().hide(LoginActivity2.this);
                // Login proceeds only with code 0 and a non-empty token. Otherwise the carrier's
                // description is shown, if any, and the user stays on this screen.
                if (code == 0 && !TextUtils.isEmpty(token)) {
                    UserHelper.getInstance().login(LoginActivity2.this, "mobile", token);
                } else {
                    if (!TextUtils.isEmpty(desc)) {
                        ToastUtils.getInstance().showToast(LoginActivity2.this, desc);
                    }
                }
            }
        });
    }

    private void checkCucc() {
        QuickLoginHelper.getInstance().checkCucc(new QuickLoginHelper.CallBack() {
            @Override
            void onCallBack(int code) {
                // This carrier's probe result is posted to the UI thread before the loading view
                // is touched and the next phase starts.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        PopLoading.getInstance().hide(LoginActivity2.this);
                        if (code == 0) {
                            checkQuickLogin(false);
                        } else {
                            noQuickLogin();
                        }
                    }
                });
            }
        });
    }

    private void loginCucc() {
        QuickLoginHelper.getInstance().loginCucc(new QuickLoginHelper.CallBack() {
            @Override
            void onCallBack(int code, String token, String authCode, String desc) {
                PopLoading.getInstance().hide(LoginActivity2.this);
                // The unicom token is passed to UserHelper under the "unicom" type, with no auth
                // code.
                if (code == 0 && !TextUtils.isEmpty(token)) {
                    UserHelper.getInstance().login(LoginActivity2.this, "unicom", token);
                } else {
                    if (!TextUtils.isEmpty(desc)) {
                        ToastUtils.getInstance().showToast(LoginActivity2.this, desc);
                    }
                }
            }
        });
    }

    private void checkCt() {
        QuickLoginHelper.getInstance().checkCt(new QuickLoginHelper.CallBack() {
            @Override
            void onCallBack(int code) {
                PopLoading.getInstance().hide(LoginActivity2.this);
                // The same decision as the other probes: code 0 moves on to the token phase,
                // anything else switches to phone login.
                if (code == 0) {
                    checkQuickLogin(false);
                } else {
                    noQuickLogin();
                }
            }
        });
    }

    private void loginCt() {
        QuickLoginHelper.getInstance().loginCt(new QuickLoginHelper.CallBack() {
            @Override
            void onCallBack(int code, String token, String authCode, String desc) {
                PopLoading.getInstance().hide(LoginActivity2.this);
                if (code == 0 && !TextUtils.isEmpty(token)) {
                    // Telecom passes authCode along with the token. The other carriers pass only the
                    // token.
                    UserHelper.getInstance().login(LoginActivity2.this, "telecom", token, authCode);
                } else {
                    if (!TextUtils.isEmpty(desc)) {
                        ToastUtils.getInstance().showToast(LoginActivity2.this, desc);
                    }
                }
            }
        });
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_wx:
                // The WeChat and QQ cases record their channel before the permission check, so a
                // grant arriving later in onRequestPermissionsResult resumes the right path.
                login = "wx";
                if (permissionCheck(permissionMustNeedManifest, 1)) {
                    String cachePath = AppHelper.getLBRootCachePathDir();
                    genderOrNot();
                }
                break;
            case R.id.btn_qq:
                login = "qq";
                if (permissionCheck(permissionMustNeedManifest, 1)) {
                    String cachePath = AppHelper.getLBRootCachePathDir();
                    genderOrNot();
                }
                break;
            case R.id.btn_phone:
                clickPhoneLogin();
                break;
            case R.id.btn_quick:
                // The one-tap button starts with the environment probe; the token phase follows
                // only if the probe succeeds.
                checkQuickLogin(true);
                break;
            case R.id.gender_man_btn:
                // The gender buttons save gender 1 or 2 in PreferenceManager, then run the same
                // captcha-or-login step as genderOrNot.
                BuriedPointHelper.doBuriedPoint("7");
                PreferenceManager.getInstance().setUserGender(1);
                check();
                break;
            case R.id.gender_girl_btn:
                BuriedPointHelper.doBuriedPoint("8");
                PreferenceManager.getInstance().setUserGender(2);
                check();
                break;
            case R.id.tv_agreement:
                // The registration agreement and the privacy policy both open in the shared web
                // view, with a title and a URL from ApiUtils.
                String agreement = ApiUtils.getApiUserAgreement();
                MyWebView.getInstance().setTitle("用户注册协议").setUrl(agreement).show(this);
                break;
            case R.id.tv_private:
                String url_private = ApiUtils.getApiUserPrivacyAgreement();
                MyWebView.getInstance().setTitle(getResources().getString(R.string.login_private)).setUrl(url_private).show(this);
                break;
        }
    }

    private void loginPhone() {
        BuriedPointHelper.doBuriedPoint("5");
        // Clearing isClick keeps the loading view from reappearing when the user returns from the
        // phone-login screen.
        isClick = false;
        startActivity(new Intent(this, PhoneLoginActivity2.class));
    }

    private void clickPhoneLogin() {
        login = "phone";
        // Records "phone" as the pending path, so a later permission grant calls loginPhone.
        if (permissionCheck(permissionMustNeedManifest, 1)) {
            String cachePath = AppHelper.getLBRootCachePathDir();
            loginPhone();
        }
    }

    private void check() {
        // Clears any previous captcha result, so a login that skips the captcha cannot reuse an
        // old ticket.
        UserHelper.getInstance().c_appid = "";
        UserHelper.getInstance().c_ticket = "";
        UserHelper.getInstance().c_randstr = "";
        // The captcha defaults to on. QQ and WeChat show it only when their cached flag is exactly
        // "1"; for example, a cached "0" or an empty string goes straight to login().
        boolean showCaptcha = true;
        if ("qq".equalsIgnoreCase(login)) {
            showCaptcha = "1".equals(PreferenceManager.getInstance().getShowCaptchaQq());
        } else if ("wx".equalsIgnoreCase(login)) {
            showCaptcha = "1".equals(PreferenceManager.getInstance().getShowCaptchaWx());
        }
        if (showCaptcha) {
            showTCaptchaDialog();
        } else {
            login();
        }
    }

    private DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
        @Override
        public void onCancel(DialogInterface dialog) {
            // Only shows a toast. The login field keeps its value, so tapping the same button
            // again runs the whole check once more.
            ToastUtils.getInstance().showToast(LoginActivity2.this, "安全验证未通过，或被取消，请重试");
        }
    };

    private TCaptchaVerifyListener captchaVerifyListener = new TCaptchaVerifyListener() {
        @Override
        public void onVerifyCallback(JSONObject verify) {
            try {
                // ret 0 stores the appid, ticket and randstr on UserHelper and continues to
                // login(). ret -1001 means the captcha failed to load. Any other value is treated
                // as the user closing it. The two failure cases show different toasts and do not
                // log in.
                int ret = verify.getInt("ret");
                if (ret == 0) {
//                    验证成功的情况
                    String success = String.format("验证成功:%s", verify.toString());
                    UserHelper.getInstance().c_appid = verify.getString("appid");
                    UserHelper.getInstance().c_ticket = verify.getString("ticket");
                    UserHelper.getInstance().c_randstr = verify.getString("randstr");
                    login();
                } else if (ret == -1001) {
//                    验证码加载错误的情况
                    String fail = String.format("验证码加载错误:%s", verify.toString());
                    ToastUtils.getInstance().showToast(LoginActivity2.this, "安全验证发生意外，请重试一下");
                } else {
//                    用户(可能)关闭验证码未验证成功的情况
                    String close = String.format("用戶(可能)关闭验证码未验证成功:%s", verify.toString());
                    ToastUtils.getInstance().showToast(LoginActivity2.this, "安全验证未通过，或被取消，请重试");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    private void showTCaptchaDialog() {
        try {
            // Dismisses any earlier dialog first, so repeated taps never stack two captcha
            // dialogs.
            if (dialog != null) {
                dialog.dismiss();
            }
            // A new dialog is built on each call, wired to the shared cancel and verify listeners
            // defined above.
            dialog = new TCaptchaDialog(this, true, cancelListener, Constants._TCAPTCHA_ID_, captchaVerifyListener, null);
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
