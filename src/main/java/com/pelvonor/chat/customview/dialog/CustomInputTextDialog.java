/*
 * Inflates its layout in the constructor, wires the send button and places the window at the
 * bottom at full width. The soft-input flags raise the keyboard and resize the window. The hint
 * and listener can be set at any time before send.
 */
package com.pelvonor.chat.customview.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.pelvonor.chat.utils.OtherUtils;
import com.quezhao.huakui.R;

/**
 * One-line input at the bottom of the screen with a send button (a comment). Send hands the text
 * to the listener and closes the dialog.
 */
public class CustomInputTextDialog extends Dialog {

    public interface OnSendListener {
        void onSend(CustomInputTextDialog dialog, CharSequence content);
    }

    /**
     * Looked up once from the inflated layout; the layout must contain dialog_input_edit and
     * dialog_input_send.
     */
    private final EditText editText;
    private OnSendListener onSendListener;

    public CustomInputTextDialog(Context context) {
        super(context, R.style.BottomDialog);
        setContentView(R.layout.dialog_custom_input_text);
        editText = (EditText) findViewById(R.id.dialog_input_edit);
        TextView send = (TextView) findViewById(R.id.dialog_input_send);
        send.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                if (onSendListener != null) {
                    // The text is trimmed and sent even when empty, so a blank or spaces-only
                    // entry arrives as "". Any check is left to the listener.
                    onSendListener.onSend(CustomInputTextDialog.this, editText.getText().toString().trim());
                }
                // The keyboard is hidden before dismiss, while the edit view is still attached.
                OtherUtils.hideSoftInputFromWindow(editText);
                dismiss();
            }
        });
        Window window = getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // STATE_VISIBLE opens the keyboard with the dialog. ADJUST_RESIZE shrinks the window
            // so the input stays above the keyboard.
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
    }

    public void setHint(String hint) {
        editText.setHint(hint);
    }

    public void setOnSendListener(OnSendListener onSendListener) {
        this.onSendListener = onSendListener;
    }

    @Override
    public void show() {
        super.show();
        // Focus is requested after show so the keyboard targets the edit field.
        editText.requestFocus();
    }
}
