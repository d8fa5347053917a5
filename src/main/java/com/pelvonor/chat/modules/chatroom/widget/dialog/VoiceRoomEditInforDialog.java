/*
 * Shows one full-screen edit dialog whose shared layout is set up differently for each type
 * string: room name, room notice, a digits-only lock code, or a read-only view of the current lock
 * code. showRoomInforDialog builds the dialog and stores the views and result listener in fields,
 * and onClick later reads those same fields, so it must run first. Confirm hands the trimmed text
 * to IOnResultBackListener, the unlock button calls IOnResultRemoveListener, and tapping the root
 * view closes the dialog without any callback.
 */
package com.pelvonor.chat.modules.chatroom.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.text.InputFilter;
import android.text.method.DigitsKeyListener;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.chat.utils.ToastUtils;
import com.quezhao.huakui.R;

public class VoiceRoomEditInforDialog implements View.OnClickListener {

    public static final String DIALOG_TYPE_ROOM_NAME = "room_name";
    public static final String DIALOG_TYPE_ROOM_UKLOCK = "room_uklock";
    public static final String DIALOG_TYPE_ROOM_LOCKED = "room_locked";
    public static final String DIALOG_TYPE_ROOM_NOTICE = "room_notice";
    private Context mContext;
    private Dialog mDialog;
    private EditText mEditText;
    private TextView mComfirm;
    private LinearLayout mChangePasswordLayout;
    private IOnResultRemoveListener mRemoveListener;

    public void setOnResultRemoveListener(IOnResultRemoveListener listener) {
        this.mRemoveListener = listener;
    }

    private IOnResultBackListener mListener;

    public void showRoomInforDialog(Context context, String inforValue, String dialogType, IOnResultBackListener listener) {
        if (context == null) {
            return;
        }
        // The application context is kept only for the empty-input toast in onClick, and it
        // outlives the activity that opened the dialog.
        mContext = context.getApplicationContext();
        mListener = listener;

        // Any earlier dialog is dismissed and rebuilt, so a second call replaces it
        // instead of stacking a new one.
        if (mDialog != null) {
            mDialog.dismiss();
            mDialog = null;
        }

        if (mDialog == null) {
            mDialog = new Dialog(context, R.style.Dialog_Fullscreen);
            // A transparent window background leaves the layout itself to draw everything that is
            // visible.
            mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(android.R.color.transparent)));
            mDialog.getWindow().setWindowAnimations(R.style.AppBaseTheme);
            mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            mDialog.setContentView(R.layout.dialog_voice_room_edit);
        }

        // Clearing these flags lets the window take focus and work with the soft keyboard; the
        // keyboard starts hidden and the window resizes when it opens.
        mDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        mDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN |
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        mEditText = mDialog.findViewById(R.id.dialog_voice_room_edit);
        mComfirm = mDialog.findViewById(R.id.dialog_voice_room_comfirm);

        mChangePasswordLayout = mDialog.findViewById(R.id.dialog_voice_room_locked_layout);

        // dialogType must not be null, because equals is called on it; a type that matches no
        // branch shows the layout's defaults.
        if (dialogType.equals(DIALOG_TYPE_ROOM_NAME)) {
            ((TextView) mDialog.findViewById(R.id.dialog_voice_room_title)).setText(R.string.room_speek_dialog_set_room_name);
            if (inforValue != null) {
                mEditText.setText(inforValue);
                mEditText.setSelection(inforValue.length());
            }

            mEditText.setHint(R.string.room_speek_dialog_set_room_name_hint);

            // LengthFilter cuts input at 14 characters, so pasting 20 characters keeps only the
            // first 14.
            mEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(14)});
        } else if (dialogType.equals(DIALOG_TYPE_ROOM_UKLOCK)) {
            // This type only limits keys to digits; the title, text and hint stay as the layout
            // defines them, and confirm stays visible.
            mEditText.setKeyListener(DigitsKeyListener.getInstance("0123456789"));
        } else if (dialogType.equals(DIALOG_TYPE_ROOM_LOCKED)) {
            ((TextView) mDialog.findViewById(R.id.dialog_voice_room_title)).setText(R.string.room_speek_dialog_set_room_key_change);
            // The current code is shown but cannot be edited, and confirm is hidden until the
            // change_password button in onClick turns editing back on.
            mEditText.setKeyListener(DigitsKeyListener.getInstance("0123456789"));
            if (inforValue != null) {
                mEditText.setText(inforValue);
                mEditText.setSelection(inforValue.length());
            }

            mChangePasswordLayout.setVisibility(View.VISIBLE);

            mComfirm.setVisibility(View.GONE);

            mEditText.setFocusable(false);
            mEditText.setFocusableInTouchMode(false);
            mEditText.setEnabled(false);
        } else if (dialogType.equalsIgnoreCase(DIALOG_TYPE_ROOM_NOTICE)) {
            ((TextView) mDialog.findViewById(R.id.dialog_voice_room_title)).setText(R.string.room_speek_dialog_set_room_notice);
            if (inforValue != null) {
                mEditText.setText(inforValue);
                mEditText.setSelection(inforValue.length());
            }

            mEditText.setHint(R.string.room_speek_dialog_set_room_notice_hint);

            mEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(14)});
        }
        // These click listeners are attached for every type, including buttons that are hidden for
        // some types.
        mDialog.findViewById(R.id.dialog_voice_room_change_password).setOnClickListener(this);
        mDialog.findViewById(R.id.dialog_voice_room_set_room_unlock).setOnClickListener(this);
        mDialog.findViewById(R.id.root).setOnClickListener(this);

        mComfirm.setOnClickListener(this);

        // The keyboard request waits for onShow so it runs once the window is visible; for the
        // locked type the field is still disabled at that point.
        mDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                OtherUtils.showSoftInputFromWindow(mEditText);
            }
        });
        if (mDialog != null && !mDialog.isShowing()) {
            mDialog.show();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dialog_voice_room_change_password:
                // Swaps the change-password row for the confirm button and makes the field
                // editable, reversing the locked-type setup.
                mChangePasswordLayout.setVisibility(View.GONE);
                mComfirm.setVisibility(View.VISIBLE);

                mEditText.setEnabled(true);
                mEditText.setFocusableInTouchMode(true);
                mEditText.setFocusable(true);
                OtherUtils.showSoftInputFromWindow(mEditText);

                break;
            case R.id.dialog_voice_room_comfirm:
                // Whitespace-only input such as "   " trims to empty, so the toast shows and the
                // dialog stays open.
                if (mEditText.getText().toString().trim().isEmpty()) {
                    ToastUtils.getInstance().showToast(mContext, mContext.getResources().getString(R.string.edit_information_item_empty));
                    return;
                }
                OtherUtils.hideSoftInputFromWindow(mEditText);

                // mDialog is cleared before the callback, and mEditText still holds the view, so
                // reading its text after dismiss still works.
                if (mDialog != null && mDialog.isShowing()) {
                    mDialog.dismiss();
                    mDialog = null;
                }
                if (mListener != null) {
                    mListener.onResultBack(mEditText.getText().toString().trim());
                }
                break;
            case R.id.dialog_voice_room_set_room_unlock:
                // Removes the lock without reading the field, so no validation applies here.
                OtherUtils.hideSoftInputFromWindow(mEditText);

                if (mDialog != null && mDialog.isShowing()) {
                    mDialog.dismiss();
                    mDialog = null;
                }
                if (mRemoveListener != null) {
                    mRemoveListener.onRemoveLocked();
                }
                break;
            case R.id.root:
                // Tapping the root view only closes the dialog, and neither listener is called.
                OtherUtils.hideSoftInputFromWindow(mEditText);

                if (mDialog != null && mDialog.isShowing()) {
                    mDialog.dismiss();
                    mDialog = null;
                }
                break;
        }
    }

    /**
     * Receives the trimmed, non-empty text when confirm is tapped.
     */
    public interface IOnResultBackListener {
        void onResultBack(String result);
    }

    /**
     * Called when the unlock button is tapped, with no value passed.
     */
    public interface IOnResultRemoveListener {
        void onRemoveLocked();
    }
}
