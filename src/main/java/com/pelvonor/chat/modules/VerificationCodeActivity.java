/*
 * Screen where the user enters a six-digit SMS code to either log in or bind a phone number,
 * chosen by the from_type extra. A countdown driven by mHandler starts as soon as the screen is
 * created and keeps the resend button disabled until it reaches zero. Tapping resend clears the
 * code and calls check(), which may first show a captcha dialog whose success callback stores its
 * ticket values on UserHelper before sendSms() runs. A complete code triggers login() through
 * UserHelper, whose listener set in setCallBack() opens MainActivity, or bind(), which calls the
 * bind API directly.
 */
package com.pelvonor.chat.modules;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.pelvonor.chat.MyApplication;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.UserHelper;
import com.pelvonor.chat.base.BaseActivity;
import com.pelvonor.chat.config.Constants;
import com.pelvonor.chat.customview.CustomVerificationCodeEditTextView;
import com.pelvonor.chat.customview.PopLoading;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.modules.main.MainActivity;
import com.pelvonor.chat.thridparty.ilive.OnLoginListener;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.chat.utils.ToastUtils;
import com.quezhao.huakui.R;
import com.tencent.captchasdk.TCaptchaDialog;
import com.tencent.captchasdk.TCaptchaVerifyListener;

import org.json.JSONObject;

public class VerificationCodeActivity extends BaseActivity {

    /**
     * Intent extra key whose value must equal FROM_TYPE_LOGIN or FROM_TYPE_BIND; any other value
     * makes a complete code do nothing, and the value is also sent as the SMS request type.
     */
    public static final String FROM_TYPE = "from_type";
    public static final String FROM_TYPE_LOGIN = "login";
    public static final String FROM_TYPE_BIND = "bind";

    public static final String PHONE_NUM = "phone_num";

    public static final int REQUEST_CODE = 101;

    private CustomVerificationCodeEditTextView et_verification_code;
    private TextView tv_count_down;

    private String fromType;
    private String phoneNum;

    /**
     * Seconds left in the resend countdown; 60 means idle, and the handler and failure paths reset
     * it to 60.
     */
    private int num = 60;

    //验证码相关参数
    private TCaptchaDialog dialog;
    private DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
        @Override
        public void onCancel(DialogInterface dialog) {
            ToastUtils.getInstance().showToast(VerificationCodeActivity.this, "安全验证未通过，或被取消，请重试");
        }
    };
    /**
     * A ret of 0 stores the captcha appid, ticket and randstr on UserHelper so sendSms() appends
     * them; -1001 and every other code only show a toast and send nothing.
     */
    private TCaptchaVerifyListener captchaVerifyListener = new TCaptchaVerifyListener() {
        @Override
        public void onVerifyCallback(JSONObject jsonObject) {
            try {
                int ret = jsonObject.getInt("ret");
                if (ret == 0) {
                    String.format("验证成功:%s", jsonObject.toString());
                    UserHelper.getInstance().c_appid = jsonObject.getString("appid");
                    UserHelper.getInstance().c_ticket = jsonObject.getString("ticket");
                    UserHelper.getInstance().c_randstr = jsonObject.getString("randstr");
                    sendSms();
                } else if (ret == -1001) {
                    String.format("验证码加载错误:%s", jsonObject.toString());
                    ToastUtils.getInstance().showToast(VerificationCodeActivity.this, "安全验证发生意外，请重试一下");
                } else {
                    String.format("用戶(可能)关闭验证码未验证成功:%s", jsonObject.toString());
                    ToastUtils.getInstance().showToast(VerificationCodeActivity.this, "安全验证未通过，或被取消，请重试");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verification_code);
        onParseIntent();
        initTitle();
        initInputVerificationCode();
        setCallBack();
        // Starts the 60 s countdown immediately, so resend stays disabled for the first minute
        // without this screen sending a code itself.
        mHandler.sendEmptyMessage(0);
    }

    private void onParseIntent() {
        Intent intent = getIntent();
        fromType = intent.getStringExtra(FROM_TYPE);
        phoneNum = intent.getStringExtra(PHONE_NUM);
    }

    private void initTitle() {
        findViewById(R.id.backBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initInputVerificationCode() {
        //手机号
        TextView tv_phone = (TextView) findViewById(R.id.tv_phone);
        StringBuffer str = new StringBuffer();
        // Only an 11-digit number is shown, split 3-4-4: "12345678901" becomes "123 4567 8901";
        // any other length leaves the view as laid out.
        if (phoneNum.length() == 11) {
            tv_phone.setText(str.append(phoneNum.substring(0, 3) + " " + phoneNum.substring(3, 7) + " " + phoneNum.substring(7)));
        }
        //重发
        this.tv_count_down = (TextView) findViewById(R.id.tv_count_down);
        tv_count_down.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                et_verification_code.setText("");
                // Clearing the field first means the next six digits typed are compared fresh
                // rather than appended to the old code.
                check();
            }
        });
        //验证码输入
        this.et_verification_code = (CustomVerificationCodeEditTextView) findViewById(R.id.et_verification_code);
        et_verification_code.setOnTextChangedListener(new CustomVerificationCodeEditTextView.TextChangedListener() {
            @Override
            public void onTextChanged(String text) {
                final String code = text;
                // The action runs once the length reaches exactly 6; it is posted so it executes
                // after the text-change callback returns.
                if (code.length() == 6) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (TextUtils.equals(fromType, FROM_TYPE_LOGIN)) {
                                login(code);
                            } else if (TextUtils.equals(fromType, FROM_TYPE_BIND)) {
                                bind(code);
                            }
                        }
                    });
                }
            }
        });
        findViewById(R.id.root).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent ev) {
                if (et_verification_code != null) {
                    OtherUtils.showSoftInputFromWindow(et_verification_code.getEditTextView());
                }
                // Returning false lets the touch continue to child views after the keyboard is
                // requested.
                return false;
            }
        });
    }

    private void setCallBack() {
        // The listener is set on the shared UserHelper instance, so login() must run after this
        // registration for onComplete to reach this screen.
        UserHelper.getInstance().setOnLoginListener(new OnLoginListener() {
            @Override
            public void onComplete() {
                if (PopLoading.getInstance() != null) {
                    PopLoading.getInstance().hide(VerificationCodeActivity.this);
                }
                Intent intent = new Intent(VerificationCodeActivity.this, MainActivity.class);
                intent.putExtra("from", "login");
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
                setResult(RESULT_OK);
                finish();
            }
        });
    }

    private void login(String code) {
        // The loading dialog hidden in onComplete is not shown here, so UserHelper drives its
        // display during login.
        UserHelper.getInstance().login(this, code, phoneNum, false);
    }


    private void bind(String code) {
        PopLoading.getInstance().setText("加载中").show(this);
        // The typed code travels as ext_token together with the phone number in a query fragment
        // passed to the URL builder.
        String body = "&type=phone&ext_token=" + code + "&phone=" + phoneNum;
        String url = ApiUtils.getApiBandPhone(body);
        JsonObjectRequest request = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    PopLoading.getInstance().hide(VerificationCodeActivity.this);
                    if (response.has("status") && response.getString("status").equals("ok")) {
                        setResult(RESULT_OK);
                        finish();
                        ToastUtils.getInstance().showToast(VerificationCodeActivity.this, "绑定手机成功");
                    } else {
                        // A non-ok status also closes the screen, with no result set, and shows
                        // err_msg when the server sent one.
                        finish();
                        if (response.has("err_msg")) {
                            ToastUtils.getInstance().showToast(VerificationCodeActivity.this, response.getString("err_msg"));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network failure only hides the loading dialog, leaving the screen open so the
                // user can retry with the same code.
                PopLoading.getInstance().hide(VerificationCodeActivity.this);
            }
        });
        // Zero retries keep a slow bind from being submitted twice; each attempt times out after
        // 5000 ms.
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().getRequestQueue().add(request);
    }

    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Dropping pending ticks keeps a single countdown chain, e.g. when a successful send
            // queues a new message while one is already waiting.
            mHandler.removeMessages(0);
            tv_count_down.setText(String.format(getResources().getString(R.string.login_phone_code_retry_second), num));
            // The first tick shows 60 without disabling; ticks for 59 down to 0 disable the
            // button, so after 61 ticks num reaches -1 and the button resets.
            if (num < 60 && 0 <= num) {
                tv_count_down.setEnabled(false);
            }
            num--;
            if (num < 0) {
                mHandler.removeMessages(0);
                tv_count_down.setText(getResources().getText(R.string.login_phone_code_retry));
                tv_count_down.setEnabled(true);
                num = 60;
                return;
            }
            mHandler.sendEmptyMessageDelayed(0, 1000l);
        }
    };

    private void check() {
        // Old captcha values are cleared so a resend without a new captcha does not reuse a ticket
        // from an earlier attempt.
        UserHelper.getInstance().c_appid = "";
        UserHelper.getInstance().c_ticket = "";
        UserHelper.getInstance().c_randstr = "";
        // The captcha is shown only when the stored preference is exactly "1"; any other value,
        // including null, sends the SMS directly.
        if ("1".equals(PreferenceManager.getInstance().getShowCaptchaPhone())) {
            showTCaptchaDialog();
        } else {
            sendSms();
        }
    }

    private void sendSms() {
        // The button stays disabled during the request and is re-enabled only by a server error or
        // network failure.
        tv_count_down.setEnabled(false);
        // The timestamp is in seconds and goes both into the hash and into the request, so both
        // must use the same value.
        long time = System.currentTimeMillis() / 1000;
        String key = OtherUtils.md5_code("sms" + '!' + "e_e" + phoneNum + time);
        PopLoading.getInstance().setText("加载中").show(this);
        String body = "&type=" + fromType + "&phone=" + phoneNum + "&time=" + time + "&key=" + key + "&sm_id=" + MyApplication.getSMID("");
        // Captcha parameters are appended only when all three values are non-empty, which happens
        // after a successful captcha callback.
        boolean hasCaptchaInfo = !TextUtils.isEmpty(UserHelper.getInstance().c_appid)
                && !TextUtils.isEmpty(UserHelper.getInstance().c_ticket)
                && !TextUtils.isEmpty(UserHelper.getInstance().c_randstr);
        if (hasCaptchaInfo) {
            body += ("&c_id=" + UserHelper.getInstance().c_appid + "&c_ticket=" + UserHelper.getInstance().c_ticket + "&c_rand=" + UserHelper.getInstance().c_randstr + "&c_route=/user/sms");
        }
        String url = ApiUtils.getApiUserSms(body);
        JsonObjectRequest request = new JsonObjectRequest(
                url, null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                try {
                    PopLoading.getInstance().hide(VerificationCodeActivity.this);
                    boolean hasError = MySingleton.showErrorCode(VerificationCodeActivity.this, response);
                    if (!hasError) {
                        ToastUtils.getInstance().showToast(VerificationCodeActivity.this, "已发送");
                        // A successful send restarts the countdown from the current num, which the
                        // failure paths and the countdown's end both set back to 60.
                        mHandler.sendEmptyMessage(0);
                    } else {
                        tv_count_down.setEnabled(true);
                        num = 60;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                tv_count_down.setEnabled(true);
                num = 60;
                PopLoading.getInstance().hide(VerificationCodeActivity.this);
                MySingleton.showVolleyError(VerificationCodeActivity.this, error);
                ToastUtils.getInstance().showToast(VerificationCodeActivity.this, "获取验证码失败，请重试");
            }
        });
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().getRequestQueue().add(request);
    }

    private void showTCaptchaDialog() {
        try {
            // Any earlier dialog is dismissed so that repeated resend taps leave only one captcha
            // dialog open.
            if (dialog != null) {
                dialog.dismiss();
            }
            dialog = new TCaptchaDialog(this, true, cancelListener,
                    Constants._TCAPTCHA_ID_, captchaVerifyListener, null);
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        // Removing queued ticks stops the countdown from updating views after the activity is
        // gone.
        mHandler.removeMessages(0);
        num = 60;
        super.onDestroy();
    }

}
