/*
 * Bottom dialog for editing the nickname, built and shown as soon as it is constructed, with the
 * current nickname filled in and the keyboard raised. Confirm with unchanged text just closes the
 * dialog, and blank text does nothing. Any other text goes to updateNickName, which posts the new
 * value to the user-set endpoint. Only when the server response carries no error code is the
 * listener called with the new nickname and the dialog closed.
 */
package com.pelvonor.chat.modules.me.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.pelvonor.chat.customview.PopLoading;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.http.NormalPostRequest;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.chat.utils.ToastUtils;
import com.quezhao.huakui.R;

import java.util.HashMap;

import org.json.JSONObject;

public class EditInformationNicknameDialog implements View.OnClickListener {
    private Context mContext;
    private Dialog mDialog;
    private EditText mDialogEdit;
    private TextView mDialogCancel, mDialogComfirm;
    private String mEditContent;
    private UploadScuessListener mUploadScuessListener;

    public EditInformationNicknameDialog(Context context, String content, UploadScuessListener uploadScuessListener) {
        this.mEditContent = content;
        this.mContext = context;
        this.mUploadScuessListener = uploadScuessListener;
        // The Dialog is owned by this object, which is not itself a Dialog, so every show and
        // dismiss goes through mDialog.
        mDialog = new Dialog(context, R.style.BottomDialogDark);
        Window dialogWindow = mDialog.getWindow();
        if (dialogWindow != null) {
            dialogWindow.setWindowAnimations(R.style.AppBaseTheme);
        }
        mDialog.setContentView(R.layout.dialog_nickname);
        // Clearing these flags lets the window take focus and use the input method, which the
        // EditText needs for typing.
        mDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        // The window resizes when the keyboard opens, and the keyboard starts hidden until the
        // delayed call below opens it.
        mDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        mDialogEdit = (EditText) mDialog.findViewById(R.id.dialog_edittext);
        mDialogComfirm = (TextView) mDialog.findViewById(R.id.dialog_confirm);
        mDialogCancel = (TextView) mDialog.findViewById(R.id.dialog_cancel);
        mDialogEdit.setText(mEditContent);
        mDialogEdit.setFocusable(true);
        mDialogEdit.setFocusableInTouchMode(true);
        mDialogEdit.requestFocus();
        mDialogComfirm.setOnClickListener(this);
        mDialogCancel.setOnClickListener(this);
        mDialog.findViewById(R.id.dialog_root).setOnClickListener(this);
        if (mDialog != null && !mDialog.isShowing()) {
            mDialog.show();
        }
        // The 100 ms delay gives the dialog that was just shown time to settle before
        // showSoftInput is asked to open the keyboard.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                InputMethodManager inputManager = (InputMethodManager) mDialogEdit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(mDialogEdit, 0);
            }
        }, 100);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dialog_root:
            case R.id.dialog_cancel:
                dismiss();
                break;
            case R.id.dialog_confirm:
                // Both sides are trimmed before comparing, so added spaces alone count as
                // unchanged; mEditContent must not be null here.
                if (mDialogEdit.getText().toString().trim().equals(mEditContent.trim())) {
                    dismiss();
                } else if (!mDialogEdit.getText().toString().trim().isEmpty()) {
                    updateNickName(mDialogEdit.getText().toString().trim());
                }
                break;
        }
    }

    private void dismiss() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }

    private void updateNickName(final String nickname) {
        // Connectivity is checked before the loading popup appears, so an offline save only shows
        // a toast.
        if (!OtherUtils.isNetworkAvailable(mContext)) {
            ToastUtils.getInstance().showToast(mContext, "保存失败，当前网络不可用");
            return;
        }
        // Sent as POST form fields key=nickname and value set to the trimmed name, through
        // NormalPostRequest.
        HashMap<String, String> postParams = new HashMap<>();
        postParams.put("key", "nickname");
        postParams.put("value", nickname);
        PopLoading.getInstance().setText("正在保存").show(mContext);
        String url = ApiUtils.getApiUserSet();
        NormalPostRequest request = new NormalPostRequest(url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // The popup is hidden on every response; when showErrorCode reports a server error
                // code, the dialog stays open.
                PopLoading.getInstance().hide(mContext);
                if (!MySingleton.showErrorCode(mContext, response)) {
                    ToastUtils.getInstance().showToast(mContext, "昵称保存成功");
                    if (mUploadScuessListener != null) {
                        mUploadScuessListener.onScucess(nickname);
                    }
                    dismiss();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                PopLoading.getInstance().hide(mContext);
                ToastUtils.getInstance().showToast(mContext, "昵称保存失败");
            }
        }, postParams);
        // Uses a 5000 ms initial timeout and up to 3 retries with Volley's default backoff.
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().getRequestQueue().add(request);
    }

    public static interface UploadScuessListener {
        void onScucess(String content);
    }
}
