/*
 * Bottom dialog for editing the personal signature, shown and focused as soon as it is
 * constructed. It makes no network call. Confirm hands the trimmed text to the listener and
 * closes, except that unchanged text just closes and blank text shows a message and keeps the
 * dialog open. A text watcher caps input at 250 characters.
 */
package com.pelvonor.chat.modules.me.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.pelvonor.chat.utils.ToastUtils;
import com.quezhao.huakui.R;

public class EditInformationSignDialog implements View.OnClickListener {
    private Context mContext;
    private Dialog mDialog;
    private EditText mDialogEdit;
    private TextView mDialogCancel, mDialogComfirm;
    private String mEditContent;
    private UploadScuessListener mUploadScuessListener;

    public EditInformationSignDialog(Context context, String content, UploadScuessListener uploadScuessListener) {
        this.mEditContent = content;
        this.mContext = context;
        this.mUploadScuessListener = uploadScuessListener;
        mDialog = new Dialog(context, R.style.BottomDialogDark);
        Window dialogWindow = mDialog.getWindow();
        if (dialogWindow != null) {
            dialogWindow.setWindowAnimations(R.style.AppBaseTheme);
        }
        mDialog.setContentView(R.layout.dialog_sign);
        mDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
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
        new Handler().postDelayed(new Runnable() {
            public void run() {
                InputMethodManager inputManager = (InputMethodManager) mDialogEdit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(mDialogEdit, 0);
            }
        }, 100);

        // initData runs after the text is set from mEditContent, so the filled-in text is not seen
        // by the watcher.
        initData();
    }

    private void initData() {
        mDialogEdit.addTextChangedListener(new TextWatcher() {

            private CharSequence text;
            private int selectionStart;
            private int selectionEnd;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Keeps the changed text from onTextChanged for the length check in
                // afterTextChanged.
                text = s;
            }

            @Override
            public void afterTextChanged(Editable s) {
                selectionStart = mDialogEdit.getSelectionStart();
                selectionEnd = mDialogEdit.getSelectionEnd();
                // A 251st character shows the toast and deletes the character before the cursor,
                // then the text and cursor are set again.
                if (text.length() > 250) {
                    ToastUtils.getInstance().showToast(mContext,"最多只能输入250个字符");
                    s.delete(selectionStart - 1, selectionEnd);
                    int tempSelection = selectionStart;
                    mDialogEdit.setText(s);
                    mDialogEdit.setSelection(tempSelection);
                }
            }

        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dialog_root:
            case R.id.dialog_cancel:
                dismiss();
                break;
            case R.id.dialog_confirm:
                // Unchanged text, compared after trimming both sides, closes the dialog without
                // notifying the listener.
                if (mDialogEdit.getText().toString().trim().equals(mEditContent.trim())) {
                    dismiss();
                    return;
                }
                if (mDialogEdit.getText().toString().trim().isEmpty()) {
                    ToastUtils.getInstance().showToast(mContext,mContext.getResources().getString(R.string.edit_information_item_empty));
                    return;
                }
                // The listener receives the trimmed text; nothing is sent to a server from this
                // class.
                if (mUploadScuessListener != null) {
                    mUploadScuessListener.onScucess(mDialogEdit.getText().toString().trim());
                }
                dismiss();
                break;
        }
    }

    /**
     * Checks isShowing, so calling it on a dialog that is already closed does nothing.
     */
    private void dismiss() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }

    public static interface UploadScuessListener {
        void onScucess(String content);
    }
}
