/*
 * A bottom-anchored dialog that takes one line of text and submits it to a shop endpoint built by
 * ApiUtils.getApiShop. The request settings, the action, the hint and the intro come from the
 * fragment arguments. onCreateDialog builds and styles the window, reads those arguments into
 * fields and wires the views. A TextWatcher then switches the button between its grey and red
 * looks as text appears or disappears. A button click calls initData, which reads the fields that
 * onCreateDialog filled, sends one Volley request and closes the dialog only on a reply without an
 * error code.
 */
package com.pelvonor.chat.modules.me.widget;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.ToastUtils;
import com.quezhao.huakui.R;

import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class ShopRenewDialog extends DialogFragment implements View.OnClickListener {

    private Dialog dialog;
    private Context mContext;
    private String mParams;
    private String mHint;
    private String mIntro;
    private String mAction;
    private TextView mTitle;
    private TextView mIntroView;
    private EditText mEditText;
    private TextView mBtn;

    public ShopRenewDialog(Context mContext) {
        this.mContext = mContext;
    }

    /**
     * The framework uses this constructor when it recreates the fragment; mContext then stays null
     * until onCreateDialog falls back to the activity.
     */
    public ShopRenewDialog() {
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        dialog = new Dialog(getActivity(), R.style.BottomDialog);
        if (mContext == null) {
            mContext = getActivity();
        }
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_shop_renew);
        dialog.setCanceledOnTouchOutside(true);
        // If the window is null, the bottom placement, animation and input mode are all skipped,
        // and the dialog keeps whatever its style gives.
        Window window = dialog.getWindow();
        if (window != null) {
            WindowManager.LayoutParams params = window.getAttributes();
            // Full width at the bottom with a light 0.1 dim; ADJUST_PAN shifts the window so the
            // focused field stays above the soft keyboard.
            params.gravity = Gravity.BOTTOM;
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            params.dimAmount = 0.1f;
            window.setAttributes(params);
            window.setWindowAnimations(R.style.giftDialogAnim);
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        }
        // Read request settings and texts from arguments if available
        if (getArguments() != null) {
            // A missing key yields null: a null intro or hint only shows empty text, while a null
            // action or params makes every later click in initData send nothing.
            mParams = getArguments().getString("params");
            mHint = getArguments().getString("hint");
            mIntro = getArguments().getString("intro");
            mAction = getArguments().getString("action");
        }
        // Initialize view references
        mTitle = dialog.findViewById(R.id.dialog_title);
        mEditText = dialog.findViewById(R.id.dialog_edittext);
        mIntroView = dialog.findViewById(R.id.dialog_intro);
        mBtn = dialog.findViewById(R.id.dialog_btn);
        // Show the intro text and input hint
        mIntroView.setText(mIntro);
        mEditText.setHint(mHint);
        // Set a TextWatcher on the EditText
        mEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // This tests the raw text, so typing only spaces still turns the button red and
                // clickable.
                if (s.toString().isEmpty()) {
                    mBtn.setClickable(false);
                    mBtn.setBackgroundResource(R.drawable.shape_radius_4_solid_cecece);
                } else {
                    mBtn.setClickable(true);
                    mBtn.setBackgroundResource(R.drawable.shape_4_gradient_red);
                }
            }
        });
        mBtn.setOnClickListener(this);
        return dialog;
    }

    private void initData() {
        // Sends nothing unless action, params and the text are all non-empty. The text is checked
        // and sent trimmed, so input of only spaces sends nothing.
        if (!TextUtils.isEmpty(mAction) && !TextUtils.isEmpty(mParams) && !mEditText.getText().toString().trim().isEmpty()) {
            // Example: mParams "id=7" and input " a b " give "&id=7&name=a%20b", since Uri.encode
            // percent-encodes the space inside the trimmed name.
            String params = "&" + mParams + "&name=" + Uri.encode(mEditText.getText().toString().trim());
            String url = ApiUtils.getApiShop(mAction, params);

            JsonObjectRequest request = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        // The reply counts as success only when showErrorCode returns false;
                        // otherwise that call handles the error and the dialog stays open with the
                        // input intact.
                        if (!MySingleton.showErrorCode(mContext, response)) {
                            if (response.has("msg")) {
                                ToastUtils.getInstance().showToast(mContext, response.getString("msg"));
                            }
                            // dismiss runs whether or not a msg was present, so any successful
                            // reply closes the dialog.
                            dismiss();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                }
            });
            // 5000 ms timeout and zero retries, so a timed-out submission is not sent a second
            // time.
            request.setRetryPolicy(new DefaultRetryPolicy(5000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            MySingleton.getInstance().getRequestQueue().add(request);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.dialog_btn) {
            initData();
        }
    }
}
