package com.pelvonor.chat.thridparty.pay;

import java.util.Map;

/**
 * The result map that the Alipay pay call hands back; "resultStatus" is "9000" only for a paid
 * order.
 */
public class PayResult {
    private String resultStatus;

    public PayResult(Map<String, String> rawResult) {
        if (rawResult == null) {
            return;
        }
        resultStatus = rawResult.get("resultStatus");
    }

    public String getResultStatus() {
        return resultStatus;
    }
}
