// Stand-in for the Tencent XG push SDK (com.tencent.android.tpush), which is not served: a clicked notification
// (never delivered here, since no push service runs).
package com.tencent.android.tpush;

public class XGPushClickedResult {
    private final String customContent;

    public XGPushClickedResult(String customContent) {
        this.customContent = customContent;
    }

    /** The JSON of custom keys that the sender put into the notification. */
    public String getCustomContent() {
        return customContent;
    }
}
