// Stand-in for the Tencent XG push SDK (com.tencent.android.tpush), which is not served: result of a registration
// (never delivered here, since no push service runs).
package com.tencent.android.tpush;

public class XGPushRegisterResult {
}
