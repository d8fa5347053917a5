// Stand-in for the Tencent XG push SDK (com.tencent.android.tpush), which is not served: there is no push service
// here, so nothing is registered: bindAccount answers onFail (push not available), delAccount has
// nothing to remove, and cancelNotifaction cancels the notification through NotificationManager.
package com.tencent.android.tpush;

import android.app.NotificationManager;
import android.content.Context;

public final class XGPushManager {
    public static final int ERROR_NOT_AVAILABLE = -1;

    private XGPushManager() {
    }

    public static void bindAccount(Context context, String account, XGIOperateCallback callback) {
        if (callback != null) {
            callback.onFail(account, ERROR_NOT_AVAILABLE, "push service not available");
        }
    }

    public static void delAccount(Context context, String account) {
    }

    public static void cancelNotifaction(Context context, int id) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null) {
            manager.cancel(id);
        }
    }
}
