/*
 * Runs the login screen, where the user picks WeChat, QQ or phone login and the screen walks them
 * through the steps before the sign-in call. A tap records the chosen method in `login`. It then
 * requires the two storage permissions, either at once or later through onRequestPermissionsResult
 * with request code 1. QQ and WeChat then pass through an optional gender picker, depending on the
 * build channel. Next comes a captcha dialog, shown or skipped by per-method flags that initData
 * caches from the server. The UserHelper listener set in setCallBack opens MainActivity and
 * finishes this screen when sign-in completes, and `isClick` tells onResume to show the loading
 * popup again.
 */
package com.pelvonor.chat.modules.login;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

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
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.chat.utils.ToastUtils;
import com.quezhao.huakui.R;
import com.tencent.captchasdk.TCaptchaDialog;
import com.tencent.captchasdk.TCaptchaVerifyListener;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONObject;

public class LoginActivity extends BaseActivity implements View.OnClickListener {
    /**
     * True while a QQ or WeChat login is under way, so onResume shows the loading popup again;
     * loginPhone clears it.
     */
    public boolean isClick = false;
    /**
     * The chosen method: "phone", "qq" or "wx", compared ignoring case; null until a login button
     * is tapped.
     */
    private String login;

    /**
     * Whether the gender layout is on screen, so the back key hides it instead of showing the hint
     * toast.
     */
    private boolean isGenderShow = false;
    /**
     * Set only for the channels listed in genderOrNot; passed to openQQLogin and to the WeChat
     * receiver when that receiver is created.
     */
    private boolean isShowGender = false;
    private AnimationSet set;

    private TCaptchaDialog dialog;

    private RadioButton rb_online;
    private RadioButton rb_channel_default;

    private WeChatLoginReceiver weChatLoginReceiver;
    private IWXAPI wxapi;
    private View agreementBtn;
    /**
     * Requested with request code 1; onRequestPermissionsResult continues the login only for that
     * code.
     */
    private String[] permissionMustNeedManifest = new String[] {
            android.Manifest.permission.READ_EXTERNAL_STORAGE,
            android.Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setSwipeBackEnable(false);
        setContentView(R.layout.activity_login);
        hideStatusBar();

        // initClickEvent must run before initView, because initView changes the visibility of
        // agreementBtn, which is only assigned in initClickEvent.
        setCallBack();
        initClickEvent();
        initView();
        initData();
    }

    private void initData() {
        // Fetches the server's captcha switches before any login, so check() can read them from
        // preferences later.
        String url = ApiUtils.getApiUserInfoBeforeLogin("show_captcha");
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                try {
                    if (!MySingleton.showErrorCode(LoginActivity.this, jsonObject)) {
                        User user = JSON.parseObject(jsonObject.toString(), User.class);
                        ShowCaptcha showCaptcha = user.getShow_captcha();
                        if (showCaptcha != null) {
                            // Each flag is written only when it differs from the stored value. If
                            // the request fails or the error code is shown, the earlier stored
                            // flags stay in use.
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
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                volleyError.printStackTrace();
            }
        });
        // 5000 ms timeout and 3 retries with Volley's default backoff multiplier.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5 * 1000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().addToRequestQueue(jsonObjectRequest);
    }

    private void initView() {
        TextView tv_title1 = (TextView)findViewById(R.id.tv_title1);
        tv_title1.setText(getString(R.string.application_name) + "交友");

        TextView tv_title2 = (TextView)findViewById(R.id.tv_title2);
        tv_title2.setText(MyApplication.wtEnabled ? "从陌生到亲密" : "美女主动陪聊天");


        TextView agreementTv = findViewById(R.id.tv_agreement);
        agreementTv.setText("《" + getString(R.string.application_name) + "注册协议及版权说明》");

        View logoLogin = findViewById(R.id.rl_logo);
        View titleLogin = findViewById(R.id.ll_title);

        ImageView iv_bg = findViewById(R.id.iv_bg);
        iv_bg.setScaleType(ImageView.ScaleType.FIT_XY);

        // Stretches the background 1.2 times horizontally about its centre and leaves height
        // unchanged, so the sideways drift below does not show the edges.
        ScaleAnimation s = new ScaleAnimation(1.2f, 1.2f, 1.0f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        s.setFillAfter(true);

        set = new AnimationSet(true);

        // Slides from -10% to +10% of the view's own width, 14 s each way, and reverses forever,
        // giving a slow back-and-forth pan.
        TranslateAnimation t = new TranslateAnimation(Animation.RELATIVE_TO_SELF, -0.1f, Animation.RELATIVE_TO_SELF, 0.1f,
                Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, 0.0f);
        t.setFillAfter(true);
        t.setRepeatMode(Animation.REVERSE);
        t.setRepeatCount(Animation.INFINITE);
        t.setDuration(14000);

        set.addAnimation(s);
        set.addAnimation(t);
        iv_bg.startAnimation(set);

        RadioGroup rg_switch_for_debug = (RadioGroup)findViewById(R.id.rg_switch_for_debug);
        rg_switch_for_debug.setVisibility(View.GONE);

        rb_online = (RadioButton)findViewById(R.id.rb_online);
        // The hidden debug switches only mirror ApiUtils.isOnline(); their listeners do nothing.
        rb_online.setChecked(ApiUtils.isOnline());

        RadioButton rb_test = (RadioButton)findViewById(R.id.rb_test);
        rb_test.setChecked(!ApiUtils.isOnline());

        rg_switch_for_debug.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
            }
        });

        final RadioGroup rg_switch_channel_for_debug = (RadioGroup)findViewById(R.id.rg_switch_channel_for_debug);
        rg_switch_channel_for_debug.setVisibility(View.GONE);

        rb_channel_default = (RadioButton)findViewById(R.id.rb_channel_default);
        rb_channel_default.setChecked(true);

        RadioButton rb_channel_dev = (RadioButton)findViewById(R.id.rb_channel_dev);
        rb_channel_dev.setChecked(false);

        rg_switch_channel_for_debug.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
            }
        });
        // Runs only when the app-name string differs from the skin library's app_name. The logo,
        // title and agreement button are then shown if the named alias component is disabled and
        // hidden (space kept) otherwise; in other cases the layout defaults apply.
        if (!getResources().getString(R.string.application_name).equals(getResources().getString(skin.support.R.string.app_name))) {
            if (OtherUtils.isComponentDisEnabled("com.pelvonor.chat.AliasSplashActivity1")) {
                logoLogin.setVisibility(View.VISIBLE);
                titleLogin.setVisibility(View.VISIBLE);
                agreementBtn.setVisibility(View.VISIBLE);
            } else {
                logoLogin.setVisibility(View.INVISIBLE);
                titleLogin.setVisibility(View.INVISIBLE);
                agreementBtn.setVisibility(View.INVISIBLE);
            }
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the endless background animation, and unregisters the WeChat receiver that wxLogin
        // may have registered.
        if (set != null) {
            set.cancel();
            set.reset();
        }
        if (weChatLoginReceiver != null) {
            LocalBroadcastManager.getInstance(MyApplication.applicationContext).unregisterReceiver(weChatLoginReceiver);
        }
    }

    private void setCallBack() {
        // On completed sign-in, hides the popup and opens MainActivity with from=login.
        // CLEAR_TOP|SINGLE_TOP reuses an existing MainActivity and clears the stack above it, and
        // finish() removes this screen.
        UserHelper.getInstance().setOnLoginListener(new OnLoginListener() {
            @Override
            public void onComplete() {
                PopLoading.getInstance().hide(LoginActivity.this);
                Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                intent.putExtra("from", "login");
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
        agreementBtn = findViewById(R.id.agreementBtn);
        agreementBtn.setOnClickListener(this);

        findViewById(R.id.gender_man_btn).setOnClickListener(this);
        findViewById(R.id.gender_girl_btn).setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-checks for an app update every time the screen returns to the foreground.
        CheckUpdateVersionHelper.checkVersionUpdate(this);

        // Puts the "logging in" popup back when the user returns here after a QQ or WeChat login
        // was started.
        if (isClick) {
            PopLoading.getInstance().setText("正在登录").show(this);
        }
    }

    private void showGender() {
        // A stored gender above zero (1 or 2, set by the gender buttons) skips the picker and goes
        // straight to the captcha step; otherwise the picker is shown and check() waits for a
        // gender button.
        int gender = PreferenceManager.getInstance().getUserGender();
        if (gender > 0) {
            (findViewById(R.id.set_gender_layout)).setVisibility(View.INVISIBLE);
            check();
        } else {
            BuriedPointHelper.doBuriedPoint("6");
            (findViewById(R.id.set_gender_layout)).setVisibility(View.VISIBLE);
            isGenderShow = true;
        }
    }

    private void login() {
        // Only reached from check() or a passed captcha. QQ shows the popup and sets isClick here;
        // for WeChat, sendAuthRequest does this only if the request is actually sent.
        if ("qq".equalsIgnoreCase(login)) {
            openQQLogin(isShowGender);
            PopLoading.getInstance().setText("正在登录").show(this);
            isClick = true;
        } else if ("wx".equalsIgnoreCase(login)) {
            wxLogin();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes the first back press (repeats ignored), so the login screen cannot be left with
        // back. With the gender picker open it closes the picker instead. Other keys return false
        // and are not passed to super.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            if (isGenderShow) {
                (findViewById(R.id.set_gender_layout)).setVisibility(View.INVISIBLE);
                isGenderShow = false;
            } else {
                ToastUtils.getInstance().showToast(LoginActivity.this, "请选择一个登录方式体验更多精彩");
            }
            return true;
        }
        return false;
    }

    public void wxLogin() {
        try {
            // Stops with a toast if WeChat is missing or too old for the API; the loading popup
            // and isClick are then left unchanged.
            wxapi = WXAPIFactory.createWXAPI(this, Constants._WE_CHAT_APP_ID_, true);
            if (!wxapi.isWXAppInstalled()) {
                ToastUtils.getInstance().showToast(this, "请先安装微信", Toast.LENGTH_SHORT).show();
                return;
            } else if (!wxapi.isWXAppSupportAPI()) {
                ToastUtils.getInstance().showToast(this, "请先更新微信", Toast.LENGTH_SHORT).show();
                return;
            }
            // The receiver is registered before the auth request goes out, so the login-code
            // broadcast sent back afterwards has a listener.
            registerBroadcastReceiver();
            wxapi.registerApp(Constants._WE_CHAT_APP_ID_);
            sendAuthRequest();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void sendAuthRequest() {
        SendAuth.Req req = new SendAuth.Req();
        // Asks WeChat for an authorization with user-info scope; the response is expected to
        // arrive as the local broadcast handled by WeChatLoginReceiver.
        req.scope = "snsapi_userinfo";
        req.state = "wx_login";
        wxapi.sendReq(req);
        PopLoading.getInstance().setText("正在登录").show(this);
        isClick = true;
    }

    public void registerBroadcastReceiver() {
        // The receiver is created once per activity, so it keeps the isShowGender value from the
        // first WeChat attempt.
        if (weChatLoginReceiver == null) {
            weChatLoginReceiver = new WeChatLoginReceiver(this, isShowGender);
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.pelvonor.chat.action.logincode");
        // Unregistering first keeps repeated WeChat taps from registering the same receiver twice
        // for the action.
        LocalBroadcastManager.getInstance(MyApplication.applicationContext).unregisterReceiver(weChatLoginReceiver);
        LocalBroadcastManager.getInstance(MyApplication.applicationContext).registerReceiver(weChatLoginReceiver, filter);
    }

    private void genderOrNot() {
        // Records tracking point 3 for QQ or 4 for WeChat, then picks the next step by build
        // channel.
        if ("qq".equalsIgnoreCase(login)) {
            BuriedPointHelper.doBuriedPoint("3");
        }
        if ("wx".equalsIgnoreCase(login)) {
            BuriedPointHelper.doBuriedPoint("4");
        }
        // Only these channels ask for gender before the captcha step; any other channel goes
        // straight to check() with isShowGender left false.
        switch (MyApplication.CHANNEL_NAME) {
            case "qq":
            case "vivo":
            case "oppo":
            case "huawei":
            case "test":
            case "dev":
            case "yaoqing":
                isShowGender = true;
                showGender();
                break;
            default:
                check();
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int permsRequestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(permsRequestCode, permissions, grantResults);
        // result starts false for an empty grant array, so the login does not continue. Any denied
        // permission shows the storage message and also clears it. Example: READ granted and WRITE
        // denied leads to one toast and no login.
        boolean result = grantResults.length > 0;
        switch (permsRequestCode) {
            case 1:
                for (int i = 0; i < permissions.length; i++) {
                    if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                        int messageId = 0;
                        if (android.Manifest.permission.READ_EXTERNAL_STORAGE.equals(permissions[i]) || android.Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permissions[i])) {
                            messageId = R.string.no_write_external_storate;
                        }
                        if (messageId != 0)
                            Toast.makeText(this, messageId, Toast.LENGTH_LONG).show();
                        result = false;
                    }
                }
                // With every permission granted, resumes the same path the button tap would have
                // taken, using the method stored in `login`.
                if (result) {
                    AppHelper.getLBRootCachePathDir();
                    if ("qq".equalsIgnoreCase(login)) {
                        genderOrNot();
                    } else if ("wx".equalsIgnoreCase(login)) {
                        genderOrNot();
                    } else {
                        loginPhone();
                    }
                }
        }
    }

    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            // Opens the registration agreement in the shared web view.
            case R.id.agreementBtn:
                String url = ApiUtils.getApiUserAgreement();
                MyWebView.getInstance().setTitle("用户注册协议").setUrl(url).show(LoginActivity.this);
                break;
            case R.id.btn_phone:
                login = "phone";
                // If the permissions are already held, continues now; otherwise the request result
                // decides in onRequestPermissionsResult.
                if (permissionCheck(permissionMustNeedManifest, 1)) {
                    AppHelper.getLBRootCachePathDir();
                    loginPhone();
                }
                break;
            case R.id.btn_qq:
                login = "qq";
                if (permissionCheck(permissionMustNeedManifest, 1)) {
                    AppHelper.getLBRootCachePathDir();
                    genderOrNot();
                }
                break;
            case R.id.btn_wx:
                login = "wx";
                if (permissionCheck(permissionMustNeedManifest, 1)) {
                    AppHelper.getLBRootCachePathDir();
                    genderOrNot();
                }
                break;
            // Stores gender 1 (man) or 2 (girl) so showGender skips the picker next time, hides
            // the picker and moves on to the captcha step.
            case R.id.gender_man_btn:
                BuriedPointHelper.doBuriedPoint("7");
                PreferenceManager.getInstance().setUserGender(1);
                (findViewById(R.id.set_gender_layout)).setVisibility(View.INVISIBLE);
                check();
                break;
            case R.id.gender_girl_btn:
                BuriedPointHelper.doBuriedPoint("8");
                PreferenceManager.getInstance().setUserGender(2);
                (findViewById(R.id.set_gender_layout)).setVisibility(View.INVISIBLE);
                check();
                break;
            default:
                break;
        }
    }

    private void loginPhone() {
        BuriedPointHelper.doBuriedPoint("5");
        // Clears isClick so returning from PhoneLoginActivity does not show the loading popup.
        isClick = false;
        Intent intent = new Intent(LoginActivity.this, PhoneLoginActivity.class);
        startActivity(intent);
    }

    private void check() {
        // Clears the previous captcha result, so login() never sends a stale ticket after a
        // skipped or failed verification.
        UserHelper.getInstance().c_appid = "";
        UserHelper.getInstance().c_ticket = "";
        UserHelper.getInstance().c_randstr = "";

        // Defaults to showing the captcha. For QQ or WeChat only the stored flag "1" shows it;
        // "0", an empty value or anything else skips straight to login().
        boolean isShowCaptcha = true;
        if ("qq".equalsIgnoreCase(login)) {
            isShowCaptcha = "1".equals(PreferenceManager.getInstance().getShowCaptchaQq());
        } else if ("wx".equalsIgnoreCase(login)) {
            isShowCaptcha = "1".equals(PreferenceManager.getInstance().getShowCaptchaWx());
        }
        if (isShowCaptcha) {
            showTCaptchaDialog();
        } else {
            login();
        }
    }

    private void showTCaptchaDialog() {
        try {
            // Dismisses any earlier dialog so repeated attempts never stack captcha dialogs.
            if (dialog != null) {
                dialog.dismiss();
            }
            dialog = new TCaptchaDialog(this, true, cancelListener, Constants._TCAPTCHA_ID_, captchaVerifyListener, null);
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs when the captcha dialog is cancelled; it only shows a retry toast, and the user has to
     * tap a login button again.
     */
    private DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
        @Override
        public void onCancel(DialogInterface dialogInterface) {
            ToastUtils.getInstance().showToast(LoginActivity.this, "安全验证未通过，或被取消，请重试");
        }
    };

    private TCaptchaVerifyListener captchaVerifyListener = new TCaptchaVerifyListener() {
        @Override
        public void onVerifyCallback(JSONObject jsonObject) {
            try {
                // ret 0 means the captcha passed: appid, ticket and randstr are stored on
                // UserHelper and the login starts. -1001 means the captcha failed to load; any
                // other value is treated as not verified. A missing key throws and is only
                // printed, so no login follows.
                int ret = jsonObject.getInt("ret");
                if(ret == 0) {//验证成功
                    String msg = String.format("验证成功:%s", jsonObject.toString());
                    UserHelper.getInstance().c_appid = jsonObject.getString("appid");
                    UserHelper.getInstance().c_ticket = jsonObject.getString("ticket");
                    UserHelper.getInstance().c_randstr = jsonObject.getString("randstr");
                    login();
                } else if(ret == -1001) {//验证码加载错误
                    String msg = String.format("验证码加载错误:%s", jsonObject.toString());
                    ToastUtils.getInstance().showToast(LoginActivity.this, "安全验证发生意外，请重试一下");
                } else {//用户(可能)关闭验证码未验证成功
                    String msg = String.format("用戶(可能)关闭验证码未验证成功:%s", jsonObject.toString());
                    ToastUtils.getInstance().showToast(LoginActivity.this, "安全验证未通过，或被取消，请重试");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

}
