/*
 * The constructor builds and shows the dialog, so creating an instance is the whole call, and the
 * dialog itself is never exposed. The cancel button, the back key and, when allowed, an outside
 * tap all end in onCanceled. Confirm trims the input and dismisses the dialog only if something
 * remains.
 */
package com.pelvonor.chat.modules.social.weight;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.pelvonor.chat.utils.ToastUtils;
import com.quezhao.huakui.R;

/**
 * 房间密码: the password prompt of a locked room. It shows itself on creation with the server's hint.
 * Confirming a non-empty password hands it to the callback. With finishOnCancel, cancelling closes
 * the activity too (the room screen that cannot be entered without it); cancelOutside lets a tap
 * outside the dialog cancel it.
 */
public class EnterPasswordDialog implements View.OnClickListener {

    public interface IEnterPasswordCallBack {
        void onPassword(String pwd);
    }

    private Activity mActivity;
    private Dialog mDialog;
    private EditText mPasswordEdit;
    private boolean mFinishOnCancel;
    private IEnterPasswordCallBack mCallBack;

    public EnterPasswordDialog(Activity activity, String hint, boolean finishOnCancel, IEnterPasswordCallBack callBack) {
        // Through this constructor, outside taps do not cancel.
        this(activity, hint, finishOnCancel, false, callBack);
    }

    public EnterPasswordDialog(Activity activity, String hint, boolean finishOnCancel, boolean cancelOutside, IEnterPasswordCallBack callBack) {
        this.mActivity = activity;
        this.mFinishOnCancel = finishOnCancel;
        this.mCallBack = callBack;
        // With no activity, or one already finishing, no dialog is built and mDialog stays null;
        // the fields are still set.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        mDialog = new Dialog(activity, R.style.dialog);
        mDialog.setContentView(R.layout.dialog_enter_password);
        // The keyboard is requested visible at once, and the window resizes to keep the field
        // above it.
        mDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        mDialog.setCanceledOnTouchOutside(cancelOutside);
        TextView hintText = (TextView) mDialog.findViewById(R.id.dialog_hint);
        // An empty hint keeps whatever text the layout defines.
        if (!TextUtils.isEmpty(hint)) {
            hintText.setText(hint);
        }
        mPasswordEdit = (EditText) mDialog.findViewById(R.id.dialog_edittext);
        mDialog.findViewById(R.id.dialog_confirm).setOnClickListener(this);
        mDialog.findViewById(R.id.dialog_cancel).setOnClickListener(this);
        mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                onCanceled();
            }
        });
        mDialog.show();
    }

    private void onCanceled() {
        // The finishing check avoids a second finish call when the activity is already closing.
        if (mFinishOnCancel && !mActivity.isFinishing()) {
            mActivity.finish();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dialog_cancel:
                // dismiss does not fire the cancel listener, so onCanceled is called here directly
                // and runs once.
                mDialog.dismiss();
                onCanceled();
                break;
            case R.id.dialog_confirm:
                // Surrounding spaces are dropped: "  abc " is sent as "abc", and input of only
                // spaces counts as empty.
                String pwd = mPasswordEdit.getText().toString().trim();
                if (pwd.isEmpty()) {
                    ToastUtils.getInstance().showToast(mActivity, mActivity.getResources().getString(R.string.room_password_empty));
                    // The dialog stays open for another try.
                    return;
                }
                mDialog.dismiss();
                if (mCallBack != null) {
                    mCallBack.onPassword(pwd);
                }
                break;
        }
    }
}
