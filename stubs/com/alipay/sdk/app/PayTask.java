// Stand-in for the Alipay SDK (com.alipay.sdk.app), billing: the Alipay app/cashier cannot be
// reached here, so every payment ends unpaid, answered as the user having cancelled
// (resultStatus 6001) in the result map the caller parses (resultStatus, result, memo).
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    public static final String RESULT_CANCELLED = "6001";

    public PayTask(Activity activity) {
    }

    public Map<String, String> payV2(String orderInfo, boolean showPayLoading) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", RESULT_CANCELLED);
        result.put("result", "");
        result.put("memo", "Alipay not available, payment cancelled");
        return result;
    }
}
