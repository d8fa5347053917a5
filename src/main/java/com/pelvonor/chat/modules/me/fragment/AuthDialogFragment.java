/*
 * Shows a full-width dialog at the bottom of the screen that collects a name, an ID card number
 * and a bank id, and submits them as an identity check. Three text watchers keep mCanClick and the
 * confirm button in step, and enable them only while all three fields are non-empty. Pressing
 * confirm first checks the ID number with IdcardValidator, then calls auth. auth sends the encoded
 * fields and, when the status is ok, shows a toast, calls the RefreshDataListener and dismisses
 * the dialog. The listener must be set before confirming, because without it no request is sent.
 */
package com.pelvonor.chat.modules.me.fragment;

import android.annotation.SuppressLint;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatDialogFragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.pelvonor.chat.customview.PopLoading;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.Auth;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.IdcardValidator;
import com.pelvonor.chat.utils.ToastUtils;
import com.quezhao.huakui.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 身份认证弹窗
 */
@SuppressLint("ValidFragment")
public class AuthDialogFragment extends AppCompatDialogFragment implements View.OnClickListener {

    private EditText mEditName;

    private EditText mEditCardId;

    private EditText mEditBankId;

    private Button mBtnSure;

    /**
     * True only while all three fields hold text. Only the watchers update it, so it stays false
     * until the user edits a field.
     */
    private boolean mCanClick;

    private RefreshDataListener refreshDataListener;

    /**
     * Optional earlier data used to prefill the name and card id. The bank id is never prefilled.
     */
    private Auth mAuth;

    public AuthDialogFragment(Auth auth) {
        mAuth = auth;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style must be set in onCreate, before the dialog is built from it.
        setStyle(STYLE_NORMAL, R.style.auth_dialog_fragment);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_fragment_auth, container, false);
        mEditName = view.findViewById(R.id.edit_name);
        mEditCardId = view.findViewById(R.id.edit_cardID);
        mEditBankId = view.findViewById(R.id.edit_bankID);
        mBtnSure = view.findViewById(R.id.btn_sure);
        mBtnSure.setOnClickListener(this);
        // The prefill runs before the watchers are attached, so it does not change mCanClick or
        // the button state.
        if (mAuth != null) {
            mEditName.setText(mAuth.getCard_name());
            mEditCardId.setText(mAuth.getCard_id());
            mEditName.requestFocus();
            mEditCardId.requestFocus();
            // The last of the three focus requests wins, which leaves focus on the bank id field.
            mEditBankId.requestFocus();
        }
        // Each watcher checks its own new text plus the other two fields, so a change to any field
        // runs the same three-way non-empty test.
        mEditName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!TextUtils.isEmpty(s.toString()) && !TextUtils.isEmpty(mEditCardId.getText().toString()) && !TextUtils.isEmpty(mEditBankId.getText().toString())) {
                    mCanClick = true;
                    mBtnSure.setEnabled(true);
                } else {
                    mCanClick = false;
                    mBtnSure.setEnabled(false);
                }
            }
        });

        mEditCardId.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!TextUtils.isEmpty(s.toString()) && !TextUtils.isEmpty(mEditName.getText().toString()) && !TextUtils.isEmpty(mEditBankId.getText().toString())) {
                    mCanClick = true;
                    mBtnSure.setEnabled(true);
                } else {
                    mCanClick = false;
                    mBtnSure.setEnabled(false);
                }
            }
        });

        mEditBankId.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!TextUtils.isEmpty(s.toString()) && !TextUtils.isEmpty(mEditCardId.getText().toString()) && !TextUtils.isEmpty(mEditName.getText().toString())) {
                    mCanClick = true;
                    mBtnSure.setEnabled(true);
                } else {
                    mCanClick = false;
                    mBtnSure.setEnabled(false);
                }
            }
        });
        return view;
    }

    @Override
    public void onStart() {
        // Width and gravity are set on the window before super.onStart shows the dialog, which
        // stretches it to the screen width at the bottom.
        getDialog().getWindow().getAttributes().width = getResources().getDisplayMetrics().widthPixels;
        getDialog().getWindow().setGravity(Gravity.BOTTOM);
        super.onStart();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Dismissing on pause closes the dialog whenever the host leaves the foreground, and any
        // typed text is lost.
        dismiss();
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.btn_sure) {
            // The ID check comes first. An invalid number shows a toast and nothing is sent,
            // whatever the other fields hold.
            if (!IdcardValidator.isValidatedAllIdcard(mEditCardId.getText().toString())) {
                Toast.makeText(getContext(), "请输入正确的身份证号码", Toast.LENGTH_LONG).show();
            } else {
                // Sending also needs all fields filled and a listener set; otherwise the click
                // does nothing.
                if (mCanClick) {
                    if (refreshDataListener != null) {
                        auth();
                    }
                }
            }
        }
    }

    private void auth() {
        // The loading popup is hidden in both the success callback and the error callback.
        PopLoading.getInstance().setText("保存中").show(getContext());
        // Each field is URI-encoded so that spaces, ampersands or non-ASCII names do not break the
        // query string.
        String url = ApiUtils.getApiAuthCreateSimple("&card_name=" + Uri.encode(mEditName.getText().toString()) + "&card_id=" + Uri.encode(mEditCardId.getText().toString()) + "&bank_id=" + Uri.encode(mEditBankId.getText().toString()));
        JsonObjectRequest request = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    PopLoading.getInstance().hide(getContext());
                    if (!MySingleton.showErrorCode(getContext(), response)) {
                        // Only a status of ok counts as success. Any other status closes the
                        // loading popup but leaves the dialog open.
                        if (response.has("status") && response.getString("status").equals("ok")) {
                            ToastUtils.getInstance().showToast(getContext(), "提交成功");
                            refreshDataListener.refreshData();
                            dismiss();
                        }
                    }
                } catch (JSONException e) {
                    // A malformed status field is logged, and the dialog stays open.
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                PopLoading.getInstance().hide(getContext());
            }
        });
        // With zero retries, a timed-out submission is not sent a second time.
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().addToRequestQueue(request);
    }

    /**
     * The host implements this callback to reload its data after a successful submission.
     */
    public interface RefreshDataListener {
        void refreshData();
    }

    public void setRefreshListener(RefreshDataListener listener) {
        this.refreshDataListener = listener;
    }

}
