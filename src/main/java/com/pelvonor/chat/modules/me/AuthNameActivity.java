/*
 * Collects a real name, an ID card number and an optional bank card number, checks them on the
 * device, and sends them as query parameters through the shared Volley queue. onCreate wires the
 * back and confirm buttons. submit validates the fields, shows a loading popup and queues the
 * request. Both the response listener and the error listener hide the popup again. Only a response
 * that MySingleton.showErrorCode lets through with a "status" of "ok" closes the screen; every
 * other outcome leaves the form open for another try.
 */
package com.pelvonor.chat.modules.me;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.pelvonor.chat.base.BaseActivity;
import com.pelvonor.chat.customview.PopLoading;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.IdcardValidator;
import com.pelvonor.chat.utils.ToastUtils;
import com.quezhao.huakui.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 实名认证: real name, ID card number and (for withdrawals) a bank card number, sent to
 * auth/create.
 */
public class AuthNameActivity extends BaseActivity implements View.OnClickListener {

    private EditText mEditName;
    private EditText mEditCardId;
    private EditText mEditBankId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_auth_name);
        ((TextView) findViewById(R.id.title)).setText(R.string.auth);
        findViewById(R.id.backBtn).setOnClickListener(this);
        mEditName = (EditText) findViewById(R.id.edit_name);
        mEditCardId = (EditText) findViewById(R.id.edit_cardID);
        mEditBankId = (EditText) findViewById(R.id.edit_bankID);
        findViewById(R.id.btn_sure).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backBtn:
                finish();
                break;
            case R.id.btn_sure:
                submit();
                break;
        }
    }

    private void submit() {
        String name = mEditName.getText().toString().trim();
        String cardId = mEditCardId.getText().toString().trim();
        String bankId = mEditBankId.getText().toString().trim();
        // Name and ID card are required, but the bank card may stay empty.
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(cardId)) {
            ToastUtils.getInstance().showToast(this, "请填写姓名和身份证号码");
            return;
        }
        // The card format is checked by IdcardValidator before any request is made, so a malformed
        // number never reaches the server.
        if (!IdcardValidator.isValidatedAllIdcard(cardId)) {
            Toast.makeText(this, "请输入正确的身份证号码", Toast.LENGTH_LONG).show();
            return;
        }
        // Each value is Uri.encode'd, so a name such as "a&b" travels as "a%26b" and cannot split
        // into a separate parameter. The string begins with "&" and is given to
        // ApiUtils.getApiAuthCreate to build the URL.
        String params = "&card_name=" + Uri.encode(name) + "&card_id=" + Uri.encode(cardId);
        // An empty bank card leaves out the bank_id parameter altogether instead of sending it
        // blank.
        if (!TextUtils.isEmpty(bankId)) {
            params += "&bank_id=" + Uri.encode(bankId);
        }
        PopLoading.getInstance().setText("保存中").show(this);
        // A null body makes Volley's JsonObjectRequest send a GET, so all the data rides in the
        // URL.
        JsonObjectRequest request = new JsonObjectRequest(ApiUtils.getApiAuthCreate(params), null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                PopLoading.getInstance().hide(AuthNameActivity.this);
                try {
                    // If showErrorCode returns true, or the status is missing or not "ok", the
                    // popup is gone but the screen stays.
                    if (!MySingleton.showErrorCode(AuthNameActivity.this, response)
                            && response.has("status") && response.getString("status").equals("ok")) {
                        ToastUtils.getInstance().showToast(AuthNameActivity.this, "提交成功");
                        finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                PopLoading.getInstance().hide(AuthNameActivity.this);
                ToastUtils.getInstance().showToast(AuthNameActivity.this, "提交失败，请稍后重试");
            }
        });
        // 5000 ms timeout with 0 retries, so a timed-out submission is not resent automatically
        // and goes straight to the error toast.
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().addToRequestQueue(request);
    }
}
