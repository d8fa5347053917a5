/*
 * Wraps a plain Dialog rather than extending one. The constructor builds the dialog, fills the
 * edit box with the current remark and shows it at once. Confirm sends the trimmed text through
 * saveRemarks, which shows a loading popup and calls the user-set endpoint with key remark_name;
 * on success it toasts, closes the dialog and notifies the listener. Cancel only closes the
 * dialog. The listener is read when the response arrives, so it has to be set right after
 * construction.
 */
package com.pelvonor.chat.modules.homepage.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.pelvonor.chat.customview.PopLoading;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.ToastUtils;
import com.quezhao.huakui.R;

import org.json.JSONObject;

import java.net.URLEncoder;

/**
 * 备注名: edits the remark name the current user keeps for user uid. The dialog shows itself on
 * creation; a saved remark (an empty one clears it) calls the listener.
 */
public class RemarksDialog implements View.OnClickListener {
    private Context mContext;
    private Dialog mDialog;
    private EditText mDialogEdit;
    private long mUid;
    private RemarksSuccessListener mListener;

    public interface RemarksSuccessListener {
        void remarksResult();
    }

    public RemarksDialog(Context context, String remarksName, long uid) {
        this.mContext = context;
        this.mUid = uid;
        mDialog = new Dialog(context, R.style.dialog);
        mDialog.setContentView(R.layout.dialog_remarks);
        // The keyboard opens with the dialog and the window resizes around it, so the edit box is
        // ready to type in.
        mDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        mDialogEdit = (EditText) mDialog.findViewById(R.id.dialog_edittext);
        mDialogEdit.setText(remarksName);
        // Puts the cursor after the existing remark, e.g. after the third character of "Tom", so
        // typing appends to it.
        mDialogEdit.setSelection(mDialogEdit.getText().length());
        mDialog.findViewById(R.id.dialog_confirm).setOnClickListener(this);
        mDialog.findViewById(R.id.dialog_cancel).setOnClickListener(this);
        mDialog.show();
    }

    public void setOnRemarksSuccessListener(RemarksSuccessListener listener) {
        this.mListener = listener;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dialog_cancel:
                mDialog.dismiss();
                break;
            case R.id.dialog_confirm:
                // The text is trimmed, so a remark of only spaces is sent as empty.
                saveRemarks(mDialogEdit.getText().toString().trim());
                break;
        }
    }

    private void saveRemarks(String remarks) {
        String value;
        try {
            value = URLEncoder.encode(remarks, "UTF-8");
        } catch (Exception e) {
            value = remarks;
        }
        String url = ApiUtils.getApiUserSet("&uid=" + mUid + "&key=remark_name&value=" + value);
        // The loading popup is hidden again in both the response and the error callback.
        PopLoading.getInstance().setText("处理中").show(mContext);
        JsonObjectRequest request = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                PopLoading.getInstance().hide(mContext);
                // A reported server error keeps the dialog open with its text, so the user can
                // retry.
                if (!MySingleton.showErrorCode(mContext, response)) {
                    ToastUtils.getInstance().showToast(mContext, mContext.getResources().getString(R.string.save_succ));
                    mDialog.dismiss();
                    if (mListener != null) {
                        mListener.remarksResult();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                PopLoading.getInstance().hide(mContext);
                MySingleton.showVolleyError(mContext, error);
            }
        });
        // A 5-second timeout with no retries, so a timed-out save is reported once instead of
        // being repeated.
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().getRequestQueue().add(request);
    }
}
