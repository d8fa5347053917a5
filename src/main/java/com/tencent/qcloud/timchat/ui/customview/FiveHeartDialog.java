/*
 * Dialog with a close button and an OK button. showFiveHeartDialog stores a user ID and shows the
 * dialog. OK dismisses the dialog and opens HomepageActivity for that ID, parsed as an int.
 */
package com.tencent.qcloud.timchat.ui.customview;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.pelvonor.chat.modules.homepage.HomepageActivity;
import com.quezhao.huakui.R;

/**
 * Shown once the intimacy with the peer reaches five hearts; it offers the peer's homepage.
 */
public class FiveHeartDialog extends Dialog {

    private String uid;

    public FiveHeartDialog(Context context) {
        super(context, R.style.chat_dialog);
        setContentView(R.layout.dialog_five_heart);
        findViewById(R.id.five_heart_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        findViewById(R.id.five_heart_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // A null uid just dismisses. A non-numeric uid fails Integer.parseInt and is
                // printed, without opening anything.
                if (uid != null) {
                    try {
                        Intent intent = new Intent(getContext(), HomepageActivity.class);
                        intent.putExtra("uid", Integer.parseInt(uid));
                        getContext().startActivity(intent);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * uid is the peer of the call.
     */
    public void showFiveHeartDialog(String uid) {
        // The uid is replaced even when the dialog is already visible, so OK uses the latest
        // value. show is called only when the dialog is not showing.
        this.uid = uid;
        if (!isShowing()) {
            show();
        }
    }
}
