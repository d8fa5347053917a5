/*
 * When its broadcast arrives, it reloads setting info and then system config through UserHelper's
 * static calls, in that order, and logs a warning-level confirmation.
 */
package com.pelvonor.chat.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.pelvonor.chat.UserHelper;
import com.pelvonor.common.log.Log;

public class GetIPReceiver extends BroadcastReceiver {

    public static final String TAG = "GetIPReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        UserHelper.initSettingInfo();
        UserHelper.sys_config();
        Log.w(TAG, "onReceive: ok");
    }
}
