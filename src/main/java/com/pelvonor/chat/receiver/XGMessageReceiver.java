/*
 * Handles Tencent XG push callbacks. A notification click reads the sender id from the
 * notification's JSON custom content and posts a NavToChatRunnable to a handler, which opens that
 * chat. A shown notification is cancelled whenever the app has a top activity, so it stays visible
 * only when no top activity is recorded.
 */
package com.pelvonor.chat.receiver;

import android.content.Context;
import android.os.Handler;

import com.pelvonor.chat.MyApplication;
import com.pelvonor.common.log.Log;
import com.tencent.android.tpush.XGPushBaseReceiver;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushManager;
import com.tencent.android.tpush.XGPushRegisterResult;
import com.tencent.android.tpush.XGPushShowedResult;
import com.tencent.android.tpush.XGPushTextMessage;

import org.json.JSONObject;

/**
 * These callbacks only log, except the shown-notification and clicked-notification ones.
 */
public class XGMessageReceiver extends XGPushBaseReceiver {
    private static final String TAG = "XGMessageReceiver";
    /**
     * Built with the no-argument constructor, so it posts to the looper of the thread that creates
     * the receiver, and that thread needs a Looper.
     */
    private Handler handler = new Handler();

    // 反馈注册结果
    @Override
    public void onRegisterResult(Context context, int errorCode, XGPushRegisterResult result) {
        Log.d(TAG, "onRegisterResult: "+errorCode+" "+result.toString());
    }

    // 反馈注销结果
    @Override
    public void onUnregisterResult(Context context, int errorCode) {
        Log.d(TAG, "onUnregisterResult: "+errorCode);
    }

    // 设置标签的回调
    @Override
    public void onSetTagResult(Context context, int errorCode, String tagName) {
        Log.d(TAG, "onSetTagResult: "+errorCode + " tag: "+tagName);
    }

    // 删除标签的回调
    @Override
    public void onDeleteTagResult(Context context, int errorCode, String tagName) {
        Log.d(TAG, "onDeleteTagResult: "+errorCode + " tag: "+tagName);
    }

    // 透传消息
    @Override
    public void onTextMessage(Context context, XGPushTextMessage message) {
        Log.d(TAG, "onTextMessage: " + message.toString());
    }

    // 反馈通知上点击动作
    @Override
    public void onNotifactionClickedResult(Context context, XGPushClickedResult message) {
        Log.d(TAG, "onNotifactionClickedResult: " + message.toString());
        // The custom content names the sender, whose chat is opened.
        try {
            // optString returns an empty string when from_uid is absent, and the check below turns
            // that into no navigation; malformed JSON throws and is caught below.
            String uid = new JSONObject(message.getCustomContent()).optString("from_uid");
            if (!uid.isEmpty()) {
                // Navigation runs later on the handler's thread, not inside this callback.
                handler.post(new NavToChatRunnable(this, context, uid));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 通知展示，应用在前台时取消该通知
    @Override
    public void onNotifactionShowedResult(Context context, XGPushShowedResult message) {
        Log.d(TAG, "onNotifactionShowedResult: " + message.toString());
        if (MyApplication.getInstance().getTopActivityStance() != null) {
            XGPushManager.cancelNotifaction(context, message.getNotifactionId());
        }
    }
}
