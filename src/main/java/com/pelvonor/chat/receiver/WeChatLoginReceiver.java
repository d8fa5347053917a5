/*
 * Receives the WeChat login result as a one-shot local broadcast. It hides the loading popup, then
 * either logs in with the returned code or lets the login screen accept another tap.
 */
package com.pelvonor.chat.receiver;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.pelvonor.chat.MyApplication;
import com.pelvonor.chat.UserHelper;
import com.pelvonor.chat.customview.PopLoading;
import com.pelvonor.chat.modules.login.LoginActivity2;

public class WeChatLoginReceiver extends BroadcastReceiver {

    public static final String ACTION_NAME_LOGIN_CODE = "com.pelvonor.chat.action.logincode";
    private boolean isShowGender;
    private Activity activity;

    public WeChatLoginReceiver(Activity activity, boolean isShowGender) {
        this.activity = activity;
        this.isShowGender = isShowGender;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        PopLoading.getInstance().hide(activity);
        // Because it unregisters on the first delivery, any later result broadcast goes unhandled
        // by this instance.
        LocalBroadcastManager.getInstance(MyApplication.applicationContext).unregisterReceiver(this);
        // An intent without errCode only hides the popup and unregisters, so isClick is not reset
        // in that case.
        if (intent.hasExtra("errCode")) {
            int errCode = intent.getIntExtra("errCode", 0);
            // Login needs errCode 0 and a code; errCode 0 with no code falls to the reset branch.
            if (errCode == 0 && intent.hasExtra("code")) {
                String code = intent.getStringExtra("code");
                UserHelper.getInstance().login(context, code, isShowGender);
            } else {
                if (activity instanceof LoginActivity2) {
                    ((LoginActivity2) activity).isClick = false;
                }
            }
        }
    }
}
