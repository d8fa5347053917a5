/*
 * Screen for binding or changing a phone number: the user types an 11-character number, requests
 * an SMS code, and is sent on to VerificationCodeActivity. The get-code click checks the length
 * and the network, then calls check, which clears the captcha fields held in UserHelper. It then
 * either opens the Tencent captcha dialog, when the preference flag is "1", or calls sendSms
 * directly. A successful captcha stores appid, ticket and randstr in UserHelper before calling
 * sendSms, which adds them to the request only when all three are nonempty. A response with no
 * error code opens the code screen with request 101, and RESULT_OK from it closes this screen.
 */
package com.pelvonor.chat.modules.me;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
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
import com.pelvonor.chat.modules.VerificationCodeActivity;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.chat.utils.ToastUtils;
import com.quezhao.huakui.R;
import com.tencent.captchasdk.TCaptchaDialog;
import com.tencent.captchasdk.TCaptchaVerifyListener;

import org.json.JSONObject;

public class PhoneBandActivity extends BaseActivity {

    /**
     * 历史手机号码
     */
    public static final String PHONE_NUM = "phone_num";

    /**
     * Held so showTCaptchaDialog can dismiss a previous dialog before opening a new one.
     */
    private TCaptchaDialog dialog;
    private EditText et_input_phone;
    private View btn_clear_phone;
    private TextView tv_tip;
    private TextView btn_get_verification_code;
    /**
     * Cancel listener passed to TCaptchaDialog; cancelling only shows a toast, and no SMS request
     * is sent.
     */
    private DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
        @Override
        public void onCancel(DialogInterface dialog) {
            ToastUtils.getInstance().showToast(PhoneBandActivity.this, "安全验证未通过，或被取消，请重试");
        }
    };
    /**
     * Receives the captcha result JSON: ret 0 is success, -1001 is a load error, and any other
     * value is treated as not passed.
     */
    private TCaptchaVerifyListener captchaVerifyListener = new TCaptchaVerifyListener() {
        @Override
        public void onVerifyCallback(JSONObject jsonObject) {

            try {
                int ret = jsonObject.getInt("ret");
                if (ret == 0) {
                    //验证码校验成功
                    String loginMsg = String.format("验证成功:%s", jsonObject.toString());
                    // Stored on the UserHelper singleton because sendSms reads them from there
                    // instead of taking arguments.
                    UserHelper.getInstance().c_appid = jsonObject.getString("appid");
                    UserHelper.getInstance().c_ticket = jsonObject.getString("ticket");
                    UserHelper.getInstance().c_randstr = jsonObject.getString("randstr");
                    sendSms();
                } else if (ret == -1001) {
                    //验证码加载错误
                    String loginMsg = String.format("验证码加载错误:%s", jsonObject.toString());
                    ToastUtils.getInstance().showToast(PhoneBandActivity.this, "安全验证发生意外，请重试一下");
                } else {
                    //用户(可能)关闭验证码未验证成功
                    String loginMsg = String.format("用户(可能)关闭验证码未验证成功:%s", jsonObject.toString());
                    ToastUtils.getInstance().showToast(PhoneBandActivity.this, "安全验证未通过，或被取消，请重试");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.me_band_activity);
        hideStatusBar();

        // On KitKat and later the top bar is sized to dpToPx(44) plus the status bar height and
        // padded down by that height; for example, a 60px status bar gives height dpToPx(44)+60
        // with 60px top padding.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            View floatLayout = findViewById(R.id.floatTop);
            if (floatLayout != null) {
                int statusHeight = ScreenUtil.getStatusBarHeight(this);
                ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) floatLayout.getLayoutParams();
                params.height = OtherUtils.dpToPx(44) + statusHeight;
                floatLayout.setLayoutParams(params);
                floatLayout.setPadding(0, ScreenUtil.getStatusBarHeight(this), 0, 0);
            }
        }
        // initTitle and initInputPhone must run before onParseIntent, which writes into tv_tip and
        // et_input_phone.
        initTitle();
        initInputPhone();
        onParseIntent();

    }

    /**
     * 解析意图
     */
    private void onParseIntent() {
        String phoneNumber = getIntent().getStringExtra(PHONE_NUM);
        if (!TextUtils.isEmpty(phoneNumber)) {
            tv_tip.setText("修改绑定手机");
            et_input_phone.setText(phoneNumber);
            // Puts the cursor after the prefilled number.
            et_input_phone.setSelection(phoneNumber.length());
        }
    }

    private void initTitle() {
        tv_tip = (TextView) findViewById(R.id.tv_tip);
        tv_tip.setText("绑定手机");
        findViewById(R.id.topBarRightBtnImg).setVisibility(View.GONE);
        findViewById(R.id.backBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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
                et_input_phone.setText("");
            }
        });
        btn_get_verification_code = (TextView) findViewById(R.id.btn_get_verification_code);
        et_input_phone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // trim removes only leading and trailing whitespace: " 13800000000 " trims to 11
                // characters and enables the button, while a 10-digit entry disables it and inner
                // spaces count toward the length.
                btn_clear_phone.setVisibility(et_input_phone.getText().toString().trim().isEmpty() ? View.GONE : View.VISIBLE);
                if (et_input_phone.getText().toString().trim().length() == 11) {
                    btn_get_verification_code.setEnabled(true);
                } else {
                    btn_get_verification_code.setEnabled(false);
                }
            }
        });
        btn_get_verification_code.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Re-applies the same 11-character rule, then requires a network connection,
                // before starting the captcha or SMS flow.
                if (et_input_phone.getText().toString().trim().length() == 11) {
                    if (NetworkUtil.isNetAvailable(PhoneBandActivity.this)) {
                        check();
                    } else {
                        ToastUtils.getInstance().showToast(PhoneBandActivity.this, "网络不可用，请先连接网络");
                    }
                } else {
                    ToastUtils.getInstance().showToast(PhoneBandActivity.this, "请输入手机号");
                }
            }
        });
    }

    /**
     * Clearing first means a direct sendSms sends no captcha fields, and a new captcha attempt
     * cannot reuse values from an earlier one.
     */
    private void check() {
        UserHelper.getInstance().c_appid = "";
        UserHelper.getInstance().c_ticket = "";
        UserHelper.getInstance().c_randstr = "";
        // Only an exact "1" from the preference shows the captcha; null or any other value goes
        // straight to sendSms.
        if ("1".equals(PreferenceManager.getInstance().getShowCaptchaPhone())) {
            showTCaptchaDialog();
        } else {
            sendSms();
        }
    }

    private void showTCaptchaDialog() {
        try {
            // Dismissing the old dialog keeps repeated clicks from stacking dialogs.
            if (dialog != null) {
                dialog.dismiss();
            }
            dialog = new TCaptchaDialog(PhoneBandActivity.this, true, cancelListener, Constants._TCAPTCHA_ID_, captchaVerifyListener, null);
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void sendSms() {
        // Stays disabled while the request runs; both the response and the error listener
        // re-enable it.
        btn_get_verification_code.setEnabled(false);
        String param = "sms!e_e";
        String phone_num = et_input_phone.getText().toString().trim();
        // Seconds since the epoch; the same value goes into the hashed string and the time
        // parameter, so the two match.
        long unixTime = System.currentTimeMillis() / 1000L;
        // The hashed input is the fixed prefix, then the phone, then the time, with no separators.
        param += phone_num + unixTime;

        String key = OtherUtils.md5_code(param);

        PopLoading.getInstance().setText("加载中").show(this);
        // key is the md5_code output for that string, so it changes with both the phone and the
        // second.
        String smsParams = "&type=login&phone=" + phone_num + "&time=" + unixTime + "&key=" + key + "&sm_id=" + MyApplication.getSMID("");
        // Captcha fields are appended only after a successful captcha has filled all three.
        if (!TextUtils.isEmpty(UserHelper.getInstance().c_appid)
                && !TextUtils.isEmpty(UserHelper.getInstance().c_ticket)
                && !TextUtils.isEmpty(UserHelper.getInstance().c_randstr)) {
            smsParams = smsParams + "&c_id=" + UserHelper.getInstance().c_appid + "&c_ticket=" + UserHelper.getInstance().c_ticket + "&c_rand=" + UserHelper.getInstance().c_randstr + "&c_route=/user/sms";
        }
        String url = ApiUtils.getApiUserSms(smsParams);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // Loader hidden and button re-enabled first; showErrorCode returning false
                    // means no error was shown, and only then does navigation happen.
                    PopLoading.getInstance().hide(PhoneBandActivity.this);
                    btn_get_verification_code.setEnabled(true);
                    if (!MySingleton.showErrorCode(PhoneBandActivity.this, response)) {
                        startVerificationCodeActivity();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                btn_get_verification_code.setEnabled(true);
                PopLoading.getInstance().hide(PhoneBandActivity.this);
                MySingleton.showVolleyError(PhoneBandActivity.this, error);
                ToastUtils.getInstance().showToast(PhoneBandActivity.this, "获取验证码失败，请重试");
            }
        });
        // 5000 ms timeout and zero retries, so a timed-out request is not resent and the error
        // listener runs once.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);

    }

    private void startVerificationCodeActivity() {
        Intent intent = new Intent(this, VerificationCodeActivity.class);
        // The code screen gets from_type "bind" and the trimmed phone number.
        intent.putExtra("from_type", "bind");
        intent.putExtra("phone_num", et_input_phone.getText().toString().trim());
        // Request code 101 is matched in onActivityResult.
        startActivityForResult(intent, 101);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK closes this screen; any other result returns the user here with the
        // number still entered.
        if (requestCode == 101 && resultCode == RESULT_OK) {
            finish();
        }
    }
}
