// Stand-in for the Tencent XG push SDK (com.tencent.android.tpush), which is not served: a shown notification
// (never delivered here, since no push service runs).
package com.tencent.android.tpush;

public class XGPushShowedResult {
    private int notifactionId;

    public int getNotifactionId() {
        return notifactionId;
    }
}
