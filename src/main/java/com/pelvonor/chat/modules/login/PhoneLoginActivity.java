/*
 * Drives a phone-number login screen: an optional gender picker, then an SMS-code request, then
 * login. Tapping the get-code button runs check(), which either opens a Tencent captcha dialog or
 * goes straight to sendSms(). A successful captcha stores its appid/ticket/randstr on the shared
 * UserHelper singleton, and sendSms() appends them to the request URL. mHandler and the num field
 * together run the 60-second resend countdown that gates the button. The confirm button validates
 * input and calls UserHelper.login. The listener registered in setCallBack() opens MainActivity
 * once login completes.
 */
package com.pelvonor.chat.modules.login;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.pelvonor.chat.MyApplication;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.UserHelper;
import com.pelvonor.chat.base.BaseActivity;
import com.pelvonor.chat.common.util.NetworkUtil;
import com.pelvonor.chat.common.util.ScreenUtil;
import com.pelvonor.chat.config.Constants;
import com.pelvonor.chat.customview.PopLoading;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.modules.main.MainActivity;
import com.pelvonor.chat.thridparty.ilive.OnLoginListener;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.BuriedPointHelper;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.chat.utils.ToastUtils;
import com.quezhao.huakui.R;
import com.tencent.captchasdk.TCaptchaDialog;
import com.tencent.captchasdk.TCaptchaVerifyListener;

import org.json.JSONObject;

/**
 * 手机验证登录界面
 */

public class PhoneLoginActivity extends BaseActivity {

    private EditText et_phoneNum,et_code;
    private TextView tv_get_code,tv_phoneLogin_sure;

    /**
     * Countdown state shared by mHandler, the phone TextWatcher and the SMS callbacks; 60 means no
     * countdown is running, and 0 to 59 means one is in progress.
     */
    private int num = 60;
    private TCaptchaDialog dialog;
    /**
     * Set only for the channels listed in genderOrNot(), and passed on to UserHelper.login.
     */
    private boolean isShowGender = false;

    /**
     * Ticks once per second: it shows num, then decrements it. Starting from 60, the texts run
     * "(60)", "(59)" … "(0)". When num falls below 0 the button is re-enabled and num resets to
     * 60. Setting num to 0 elsewhere ends the countdown on the next tick. removeMessages(0) first
     * keeps a single pending tick, so repeated sends do not double the speed.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            removeMessages(0);
            tv_get_code.setText("重新获取(" + (num) + ")");
            // At the very first tick (num 60) this is skipped; sendSms() has already disabled the
            // button.
            if (num < 60 && num >= 0) {
                tv_get_code.setEnabled(false);
            }
            num--;
            if (num < 0) {
                removeMessages(0);
                tv_get_code.setText("重新获取");
                tv_get_code.setEnabled(true);
                num = 60;
            } else {
                sendEmptyMessageDelayed(0, 1000);
            }
        }
    };

    private DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
        @Override
        public void onCancel(DialogInterface dialog) {
            ToastUtils.getInstance().showToast(PhoneLoginActivity.this, "安全验证未通过，或被取消，请重试");
        }
    };

    /**
     * Only ret 0 continues to sendSms(), after storing the three captcha values that sendSms()
     * appends to its URL. Other ret values just show a toast, and a JSON field missing from the
     * result is swallowed by the catch.
     */
    private TCaptchaVerifyListener captchaVerifyListener = new TCaptchaVerifyListener() {
        @Override
        public void onVerifyCallback(JSONObject jsonObject) {
            try {
                int ret = jsonObject.getInt("ret");
                if (ret == 0) {//验证成功
                    String msg = String.format("验证成功:%s", jsonObject.toString());
                    UserHelper.getInstance().c_appid = jsonObject.getString("appid");
                    UserHelper.getInstance().c_ticket = jsonObject.getString("ticket");
                    UserHelper.getInstance().c_randstr = jsonObject.getString("randstr");
                    sendSms();
                } else if (ret == -1001) {//验证码加载错误
                    String msg = String.format("验证码加载错误:%s", jsonObject.toString());
                    ToastUtils.getInstance().showToast(PhoneLoginActivity.this,"安全验证发生意外，请重试一下");
                } else {//其他原因
                    String msg = String.format("用戶(可能)关闭验证码未验证成功:%s", jsonObject.toString());
                    ToastUtils.getInstance().showToast(PhoneLoginActivity.this,"安全验证未通过，或被取消，请重试");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_login);
        hideStatusBar();

        // On KITKAT and above, the top bar is resized to 44dp plus the status bar height.
        View floatTop = findViewById(R.id.floatTop);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) floatTop.getLayoutParams();
            int statusBarHeight = ScreenUtil.getStatusBarHeight(this);
            layoutParams.height = OtherUtils.dpToPx(44) + statusBarHeight;
            floatTop.setLayoutParams(layoutParams);
        }

        initTitle();
        initLayout();
        setCallBack();
        // Each gender button stores its value (1 or 2), then swaps the picker for the phone form.
        // initView() uses the same stored value to decide which layout to show.
        findViewById(R.id.gender_man_btn).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                BuriedPointHelper.doBuriedPoint("7");
                PreferenceManager.getInstance().setUserGender(1);
                findViewById(R.id.set_gender_layout).setVisibility(View.GONE);
                findViewById(R.id.ll_phone_layout).setVisibility(View.VISIBLE);
            }
        });
        findViewById(R.id.gender_girl_btn).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                BuriedPointHelper.doBuriedPoint("8");
                PreferenceManager.getInstance().setUserGender(2);
                findViewById(R.id.set_gender_layout).setVisibility(View.GONE);
                findViewById(R.id.ll_phone_layout).setVisibility(View.VISIBLE);
            }
        });
        genderOrNot();
    }

    /**
     * Channels outside the listed names get gender 1 silently and keep the layout's default
     * visibility. The listed channels set isShowGender and may show the picker.
     */
    private void genderOrNot(){
        switch (MyApplication.CHANNEL_NAME){
            default:
                PreferenceManager.getInstance().setUserGender(1);
                break;
            case "qq":
            case "vivo":
            case "oppo":
            case "huawei":
            case "test":
            case "dev":
            case "yaoqing":
                isShowGender = true;
                initView();
                break;
        }
    }

    private void initView(){
        BuriedPointHelper.doBuriedPoint("6");
        // A stored gender above 0 means one was already chosen, so the picker is skipped and the
        // phone form is shown directly.
        findViewById(R.id.set_gender_layout).setVisibility(PreferenceManager.getInstance().getUserGender() > 0 ? View.GONE : View.VISIBLE);
        findViewById(R.id.ll_phone_layout).setVisibility(PreferenceManager.getInstance().getUserGender() > 0 ? View.VISIBLE : View.GONE);
    }


    private void initLayout() {
        et_phoneNum  = findViewById(R.id.et_phoneNum);
        et_code = findViewById(R.id.et_code);
        tv_get_code = findViewById(R.id.tv_get_code);
        tv_phoneLogin_sure = findViewById(R.id.tv_phoneLogin_sure);

        et_phoneNum.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Enables get-code only for 11 characters when no countdown is running (num ==
                // 60), so editing the number cannot re-enable it mid-countdown.
                if(et_phoneNum.getText().toString().trim().length()==11&&num==60){
                    tv_get_code.setEnabled(true);
                }else {
                    tv_get_code.setEnabled(false);
                }
            }
        });

        tv_get_code.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the trimmed length is checked; for example, "1380013800" (10 digits) gets
                // the wrong-length toast. An all-space input has a non-zero raw length, so it also
                // lands there rather than on the empty message.
                if(et_phoneNum.getText().toString().trim().length()==11){
                    if (NetworkUtil.isNetAvailable(PhoneLoginActivity.this)) {
                        check();
                    } else {
                        ToastUtils.getInstance().showToast(PhoneLoginActivity.this, "网络不可用，请先连接网络");
                    }
                }else if(et_phoneNum.getText().length()==0){
                    ToastUtils.getInstance().showToast(PhoneLoginActivity.this, "请先填写手机号");
                }else {
                    ToastUtils.getInstance().showToast(PhoneLoginActivity.this, "手机号位数不对");
                }

            }
        });

        tv_phoneLogin_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(et_phoneNum.getText().toString().trim().length()!=11){
                    ToastUtils.getInstance().showToast(PhoneLoginActivity.this,"请先输入正确的手机号码");
                    return;
                }
                if(et_code.getText().toString().isEmpty()){
                    ToastUtils.getInstance().showToast(PhoneLoginActivity.this,"请先输入短信验证码");
                    return;
                }
                // Four or more characters pass; the code's content is not checked here.
                if(et_code.getText().toString().length() < 4){
                    ToastUtils.getInstance().showToast(PhoneLoginActivity.this,"请先输入4位短信验证码");
                    return;
                }

                login();
            }
        });
    }

    private void setCallBack() {
        // Registers on the shared UserHelper, so this activity receives the completion of the
        // login() call. Completion hides the loading popup and replaces this screen with
        // MainActivity, tagged with from=login.
        UserHelper.getInstance().setOnLoginListener(new OnLoginListener() {
            @Override
            public void onComplete() {
                if (PopLoading.getInstance() != null) {
                    PopLoading.getInstance().hide(PhoneLoginActivity.this);
                }
                Intent intent = new Intent(PhoneLoginActivity.this, MainActivity.class);
                intent.putExtra("from", "login");
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
                finish();
            }
        });
    }

    private void initTitle() {
        ((TextView)findViewById(skin.support.R.id.title)).setText("手机号登录");
        findViewById(R.id.topBarRightBtnImg).setVisibility(View.GONE);
        findViewById(R.id.backBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Stops pending ticks, so the handler does not touch the views of a destroyed activity.
        mHandler.removeMessages(0);
        num = 60;
        super.onDestroy();
    }

    /**
     * 发送短信验证码
     */
    private void sendSms() {
        // Starts the countdown immediately, before the request result is known; the failure paths
        // shorten it by setting num to 0.
        mHandler.sendEmptyMessage(0);
        tv_get_code.setEnabled(false);
        String phone = et_phoneNum.getText().toString().trim();
        // Time is in whole seconds. The key is md5_code over a fixed prefix, the phone and that
        // time, so it changes with each second.
        long now = System.currentTimeMillis() / 1000;
        String key = OtherUtils.md5_code("sms!e_e" + phone + now);
        PopLoading.getInstance().setText("加载中").show(this);
        String url = "&type=login&phone=" + phone + "&time=" + now + "&key=" + key+"&sm_id="+MyApplication.getSMID("");
        // The captcha parameters are added only when all three values are non-empty. check()
        // clears them first, so a send without captcha carries none.
        url = ApiUtils.getApiUserSms(!TextUtils.isEmpty(UserHelper.getInstance().c_appid) && !TextUtils.isEmpty(UserHelper.getInstance().c_ticket) && !TextUtils.isEmpty(UserHelper.getInstance().c_randstr) ?
                url + "&c_id=" + UserHelper.getInstance().c_appid + "&c_ticket=" + UserHelper.getInstance().c_ticket + "&c_rand=" + UserHelper.getInstance().c_randstr + "&c_route=/user/sms" : url);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    PopLoading.getInstance().hide(PhoneLoginActivity.this);
                    // When showErrorCode returns true, the countdown is cut short (num = 0) so the
                    // user can request again after the next tick.
                    if (MySingleton.showErrorCode(PhoneLoginActivity.this,response)) {
                        tv_get_code.setEnabled(true);
                        num = 0;
                    }else {
                        ToastUtils.getInstance().showToast(PhoneLoginActivity.this, "已发送");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                tv_get_code.setEnabled(true);
                num = 0;
                PopLoading.getInstance().hide(PhoneLoginActivity.this);
                MySingleton.showVolleyError(PhoneLoginActivity.this,error);
                ToastUtils.getInstance().showToast(PhoneLoginActivity.this,"获取验证码失败，请重试");
            }
        });
        // 5000 ms timeout with 0 retries, so a timeout reaches onErrorResponse once instead of
        // sending a second SMS request.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000,0,DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
    }

    /**
     * 登入
     */
    private void login() {
        PopLoading.getInstance().setText("正在登陆").show(this);
        String verify_code = et_code.getText().toString().trim();
        String phone = et_phoneNum.getText().toString().trim();
        // The result arrives through the OnLoginListener set in setCallBack().
        UserHelper.getInstance().login(this, verify_code, phone,isShowGender);

    }

    private void check() {
        // Clears the previous captcha result so an old ticket is never reused by a later
        // sendSms().
        UserHelper.getInstance().c_appid = "";
        UserHelper.getInstance().c_ticket = "";
        UserHelper.getInstance().c_randstr = "";
        // The server-side preference decides whether a captcha is required; only the exact value
        // "1" enables it.
        if ("1".equals(PreferenceManager.getInstance().getShowCaptchaPhone())){
            showTCaptchaDialog();
        }else {
            sendSms();
        }
    }

    private void showTCaptchaDialog() {
        try {
            // Dismisses any earlier dialog before creating a new one, so repeated taps leave a
            // single captcha on screen.
            if (dialog != null) {
                dialog.dismiss();
            }
            dialog = new TCaptchaDialog(this, true, cancelListener, Constants._TCAPTCHA_ID_, captchaVerifyListener, null);
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
