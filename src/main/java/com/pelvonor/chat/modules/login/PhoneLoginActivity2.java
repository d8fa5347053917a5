/*
 * Collects a phone number, optionally runs a captcha, asks the server to text a login code, then
 * opens VerificationCodeActivity so the user can enter it. A text watcher keeps the send button
 * enabled only while the trimmed input is exactly 11 characters. Clicking the button checks the
 * network and calls check(), which clears the captcha fields on UserHelper and then either shows
 * the captcha dialog or calls sendSms() directly. A passed captcha stores appid, ticket and
 * randstr on UserHelper before sendSms() runs. When the code screen returns RESULT_OK, this screen
 * closes too.
 */
package com.pelvonor.chat.modules.login;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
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
import com.pelvonor.chat.config.Constants;
import com.pelvonor.chat.customview.PopLoading;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.modules.VerificationCodeActivity;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.chat.utils.ToastUtils;
import com.quezhao.huakui.R;
import com.tencent.captchasdk.TCaptchaDialog;
import com.tencent.captchasdk.TCaptchaVerifyListener;

import org.json.JSONObject;

public class PhoneLoginActivity2 extends BaseActivity {

    private EditText et_input_phone;
    private View btn_clear_phone;
    private TextView mGetVerificationCode;
    private ImageView mGetVerificationCodeBg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_login2);

        initTitle();
        initInputPhone();
    }

    private void initTitle() {
        findViewById(R.id.backBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the screen without setting a result.
                finish();
            }
        });
    }

    private void initInputPhone() {
        et_input_phone = (EditText) findViewById(R.id.et_input_phone);
        btn_clear_phone = findViewById(R.id.btn_clear_phone);

        btn_clear_phone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting empty text fires afterTextChanged, which hides this button and disables
                // sending.
                et_input_phone.setText("");
            }
        });


        mGetVerificationCode = (TextView) findViewById(R.id.btn_get_verification_code);
        mGetVerificationCodeBg = (ImageView) findViewById(R.id.btn_get_verification_code_bg);

        et_input_phone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Whitespace-only input counts as empty, so the clear button stays hidden for it.
                btn_clear_phone.setVisibility(et_input_phone.getText().toString().trim().isEmpty() ? View.GONE : View.VISIBLE);

                // Only the length of the trimmed text is checked, and inner spaces count toward
                // it. For example, " 13800000000 " trims to 11 characters and enables the button,
                // while 10 characters disable it.
                if (et_input_phone.getText().toString().trim().length() == 11) {
                    mGetVerificationCode.setEnabled(true);
                    mGetVerificationCodeBg.setVisibility(View.VISIBLE);
                } else {
                    mGetVerificationCode.setEnabled(false);
                    mGetVerificationCodeBg.setVisibility(View.GONE);
                }
            }
        });

        mGetVerificationCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Repeats the length test at click time, and the network check runs before any
                // captcha or request starts.
                if (et_input_phone.getText().toString().trim().length() == 11) {
                    if (NetworkUtil.isNetAvailable(PhoneLoginActivity2.this)) {
                        check();
                    } else {
                        ToastUtils.getInstance().showToast(PhoneLoginActivity2.this, "网络不可用，请先连接网络");
                    }
                } else {
                    ToastUtils.getInstance().showToast(PhoneLoginActivity2.this, "请输入手机号");
                }
            }
        });
    }

    /**
     * Holds the dialog currently shown, so a repeat click can dismiss it before a new one is
     * built.
     */
    private TCaptchaDialog dialog;

    private void check() {
        // Clears any captcha result from an earlier attempt, so sendSms() cannot attach a stale
        // ticket.
        UserHelper.getInstance().c_appid = "";
        UserHelper.getInstance().c_ticket = "";
        UserHelper.getInstance().c_randstr = "";
        // Only the exact string "1" turns the captcha on; any other value, including null, goes
        // straight to sending.
        if ("1".equals(PreferenceManager.getInstance().getShowCaptchaPhone())) {
            showTCaptchaDialog();
        } else {
            sendSms();
        }
    }

    private void showTCaptchaDialog() {
        try {
            if (dialog != null) dialog.dismiss();
            dialog = new TCaptchaDialog(
                    this,
                    true,
                    cancelListener,
                    Constants._TCAPTCHA_ID_,
                    captchaVerifyListener,
                    null
            );
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {

        @Override
        public void onCancel(DialogInterface arg0) {
            // Cancelling only shows this toast; no request is sent.
            ToastUtils.getInstance().showToast(PhoneLoginActivity2.this, "安全验证未通过，或被取消，请重试");
        }
    };

    private TCaptchaVerifyListener captchaVerifyListener = new TCaptchaVerifyListener() {

        @Override
        public void onVerifyCallback(JSONObject json) {
            try {
                // Per the code's own strings, ret 0 means the check passed, -1001 means the
                // captcha failed to load, and any other value means it was closed or failed. A
                // missing ret key throws and lands in the catch, which shows the user nothing.
                int ret = json.getInt("ret");
                if (ret == 0) {
                    String.format("验证成功:%s", json.toString());
                    // If any of the three keys is missing, getString throws before sendSms() is
                    // called, and the catch swallows the error.
                    UserHelper.getInstance().c_appid = json.getString("appid");
                    UserHelper.getInstance().c_ticket = json.getString("ticket");
                    UserHelper.getInstance().c_randstr = json.getString("randstr");

                    sendSms();
                } else if (ret == -1001) {
                    String.format("验证码加载错误:%s", json.toString());
                    ToastUtils.getInstance().showToast(PhoneLoginActivity2.this, "安全验证发生意外，请重试一下");
                } else {
                    String.format("用戶(可能)关闭验证码未验证成功:%s", json.toString());
                    ToastUtils.getInstance().showToast(PhoneLoginActivity2.this, "安全验证未通过，或被取消，请重试");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    private void sendSms() {
        // Disabled while the request is in flight; both the success and error callbacks enable it
        // again.
        mGetVerificationCode.setEnabled(false);
        mGetVerificationCodeBg.setVisibility(View.GONE);

        String phone = et_input_phone.getText().toString().trim();

        // request signature: md5 over salt, phone and unix time in seconds
        long time = System.currentTimeMillis() / 1000;
        // The hash input joins the fixed prefix, phone and seconds without separators. The same
        // time value is sent as the time parameter, so the server can rebuild the string.
        String key = OtherUtils.md5_code("sms!e_e" + phone + time);

        PopLoading.getInstance().setText("加载中").show(this);
        // The query fragment starts with '&' and is passed to ApiUtils.getApiUserSms to build the
        // URL.
        String params = "&type=login&phone=" + phone + "&time=" + time + "&key=" + key + "&sm_id=" + MyApplication.getSMID("");
        // The captcha fields are added only when all three are non-empty, which happens only after
        // a passed captcha in this attempt.
        if (!TextUtils.isEmpty(UserHelper.getInstance().c_appid) && !TextUtils.isEmpty(UserHelper.getInstance().c_ticket) && !TextUtils.isEmpty(UserHelper.getInstance().c_randstr)) {
            params += "&c_id=" + UserHelper.getInstance().c_appid + "&c_ticket=" + UserHelper.getInstance().c_ticket + "&c_rand=" + UserHelper.getInstance().c_randstr + "&c_route=/user/sms";
        }
        String url = ApiUtils.getApiUserSms(params);

        // With a null body, Volley's JsonObjectRequest sends a GET.
        JsonObjectRequest request = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                try {
                    PopLoading.getInstance().hide(PhoneLoginActivity2.this);
                    mGetVerificationCode.setEnabled(true);
                    mGetVerificationCodeBg.setVisibility(View.VISIBLE);
                    // Only a false result from showErrorCode moves on to the code screen; a true
                    // result leaves the user here with the button enabled again.
                    if (!MySingleton.showErrorCode(PhoneLoginActivity2.this, jsonObject)) {
                        startVerificationCodeActivity();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                mGetVerificationCode.setEnabled(true);
                mGetVerificationCodeBg.setVisibility(View.VISIBLE);
                PopLoading.getInstance().hide(PhoneLoginActivity2.this);
                MySingleton.showVolleyError(PhoneLoginActivity2.this, volleyError);
                // Shows the generic Volley error and also this fixed toast.
                ToastUtils.getInstance().showToast(PhoneLoginActivity2.this, "获取验证码失败，请重试");
            }
        });
        // 5000 ms timeout with zero retries, so one failed attempt reaches the error listener once
        // and Volley does not resend.
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().getRequestQueue().add(request);
    }

    private void startVerificationCodeActivity() {
        Intent intent = new Intent(this, VerificationCodeActivity.class);
        intent.putExtra("from_type", "login");
        intent.putExtra("phone_num", et_input_phone.getText().toString().trim());
        // Request code 101 is what onActivityResult matches.
        startActivityForResult(intent, 101);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A back press on the code screen leaves this screen open with the number still entered.
        if (requestCode == 101 && resultCode == RESULT_OK) {
            finish();
        }
    }
}
