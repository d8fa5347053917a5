/*
 * Shows a one-button sign-in success dialog. The singleton holds no state; each call builds and
 * shows a fresh Dialog that dismisses itself on confirm.
 */
package com.pelvonor.chat.modules.homepage.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.quezhao.huakui.R;

/**
 * 签到成功: a small confirmation shown after the sign-in task is done.
 */
public class SignDialog {
    private static SignDialog instance;

    /**
     * Created on first use and reused afterwards.
     */
    public static SignDialog getInstance() {
        if (instance == null) {
            instance = new SignDialog();
        }
        return instance;
    }

    public void showSignSuccessDialog(Context context) {
        // A new Dialog on each call, so repeated calls stack separate dialogs.
        final Dialog dialog = new Dialog(context, R.style.dialog);
        dialog.setContentView(R.layout.dialog_sign_success);
        dialog.findViewById(R.id.dialog_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }
}
