/*
 * Shows a full-width identity verification dialog at the bottom of the screen that collects a name
 * and an ID-card number and submits them to the server. show() inflates the layout into an
 * AlertDialog, wires the fields and the confirm button, and asks for the soft keyboard on the name
 * field shortly afterwards. The confirm button calls auth() only when the ID number passes
 * IdcardValidator and both fields are non-empty. auth() sends a Volley request with both values in
 * the query string and shows a loading popup until a reply or an error arrives. Apart from an
 * outside tap, the code dismisses the dialog only when the server answers with status "ok".
 */
package com.pelvonor.chat.modules.me.widget;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.pelvonor.chat.customview.PopLoading;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.IdcardValidator;
import com.pelvonor.chat.utils.ToastUtils;
import com.quezhao.huakui.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 实名认证框
 */
public class AuthDialog {
    private EditText mEditName;//编辑名字
    private EditText mEditCardId;//编辑身份证号
    /**
     * Created anew on every show() call, and dismissed by the success branch of auth().
     */
    private Dialog mDialog;
    /**
     * Used for inflation, toasts, the loading popup and system services; auth() returns early if
     * it is null.
     */
    private Context mContext;

    public AuthDialog(Context context) {
        this.mContext = context;
    }


    /**
     * Each call inflates a fresh view and builds a new dialog, replacing mDialog and both
     * edit-text fields.
     */
    public void show() {

        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_fragment_auth, null);
        // The view with id linear_bank is hidden, since this dialog reads only the name and
        // ID-number fields.
        view.findViewById(R.id.linear_bank).setVisibility(View.GONE);
        mDialog = new AlertDialog.Builder(mContext).setView(view).create();
        mDialog.setCanceledOnTouchOutside(true);
        // show() comes before the window changes and the findViewById calls because an AlertDialog
        // installs its content view when it is first shown; looked up earlier, the fields would be
        // null.
        mDialog.show();
        Window window = mDialog.getWindow();
        if (window != null) {
            // The transparent window background, together with bottom gravity, full width and
            // wrapped height, lets the inflated layout sit as a sheet against the bottom edge.
            window.setBackgroundDrawable(new ColorDrawable(mContext.getResources().getColor(android.R.color.transparent)));
            window.setGravity(Gravity.BOTTOM);
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(lp);
        }

        mEditName = mDialog.findViewById(R.id.edit_name);
        mEditCardId = mDialog.findViewById(R.id.edit_cardID);
        Button mBtnSure = mDialog.findViewById(R.id.btn_sure);

        mBtnSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The ID check runs first, so an invalid number shows a long toast and stops
                // before the emptiness check below.
                if (!IdcardValidator.isValidatedAllIdcard(mEditCardId.getText().toString())) {
                    Toast.makeText(mContext, "请输入正确的身份证号码", Toast.LENGTH_LONG).show();
                    return;
                }
                // If either text is empty nothing happens; auth() is reached only when both are
                // non-empty.
                if (TextUtils.isEmpty(mEditName.getText().toString())
                        || TextUtils.isEmpty(mEditCardId.getText().toString())) {
                } else {
                    auth(mEditName.getText().toString(), mEditCardId.getText().toString());
                }
            }
        });
        mEditName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The button is enabled only while both fields hold text; the card-ID watcher
                // below applies the same rule, so editing either field re-evaluates it. Before the
                // first edit the button keeps the state set in the layout.
                if (TextUtils.isEmpty(s.toString()) || TextUtils.isEmpty(mEditCardId.getText().toString())) {
                    mBtnSure.setEnabled(false);
                } else {
                    mBtnSure.setEnabled(true);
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
                if (TextUtils.isEmpty(s.toString()) || TextUtils.isEmpty(mEditName.getText().toString())) {
                    mBtnSure.setEnabled(false);
                } else {
                    mBtnSure.setEnabled(true);
                }
            }
        });

        // show() was already called above, so this shows the dialog again only if it is not
        // showing at this point.
        if (mDialog != null && !mDialog.isShowing()) {
            mDialog.show();
        }
        // Handler() binds to the calling thread's looper, so show() must run on a thread that has
        // one, normally the main thread. The keyboard request is posted 100 ms later instead of
        // being made inline.
        final Handler handler = new Handler();
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                //实例化InputMethodManager的对象
                InputMethodManager imm = (InputMethodManager) mEditName.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                //显示软键盘
                imm.showSoftInput(mEditName, InputMethodManager.SHOW_IMPLICIT);
            }
        };
        handler.postDelayed(runnable, 100);
    }

    /**
     * 提交实名认证
     *
     * @param name
     * @param cardID
     */
    private void auth(String name, String cardID) {
        // Guards the popup, toast and system-service calls below, which all need a context.
        if (mContext == null) {
            return;
        }
        PopLoading.getInstance().setText("保存中").show(mContext);
        // Values go into the query string percent-encoded. For example, name "A" and ID "X" give
        // "&card_name=A&card_id=X".
        String params = "&card_name=" + Uri.encode(name) + "&card_id=" + Uri.encode(cardID);
        String apiAuth = ApiUtils.getApiAuthCreateSimple(params);
        // The request body is null, so Volley sends this as a GET to the URL that ApiUtils built
        // from the encoded parameters.
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(apiAuth, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // The popup is hidden before anything else, so it closes even when the
                            // error check returns early or the status is not "ok".
                            PopLoading.getInstance().hide(mContext);
                            // When showErrorCode returns true, the response is not examined
                            // further and the dialog stays open.
                            if (MySingleton.showErrorCode(mContext, response))
                                return;
                            // A missing status key or any value other than "ok" leaves the dialog
                            // open with the fields as typed.
                            if (response.has("status") && response.getString("status").equals("ok")) {
                                ToastUtils.getInstance().showToast(mContext, "提交成功");
                                // The keyboard is hidden using both fields' window tokens before
                                // the dialog is dismissed.
                                InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                                imm.hideSoftInputFromWindow(mEditName.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                                imm.hideSoftInputFromWindow(mEditCardId.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                                if (mDialog != null && mDialog.isShowing()) {
                                    mDialog.dismiss();
                                }
                            }
                        } catch (JSONException e) {
                            // A parse failure is only printed; the popup has already been hidden
                            // at this point.
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network or HTTP error only the popup is hidden; no message is shown and the
                // dialog stays open.
                PopLoading.getInstance().hide(mContext);
            }
        });
        // A five-second timeout and zero retries, so a slow request fails once instead of being
        // sent again.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5 * 1000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().addToRequestQueue(jsonObjectRequest);
    }

}
