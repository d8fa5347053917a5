// Stand-in for the QQ wallet SDK (com.tencent.mobileqq.openpay.api): QQ cannot be reached here,
// so the link answers "not installed" / "not supported" and the pay helper stops with its toast
// (nothing is paid).
package com.tencent.mobileqq.openpay.api;

import android.content.Context;

public final class OpenApiFactory {
    private OpenApiFactory() {
    }

    public static IOpenApi getInstance(Context context, String appId) {
        return new IOpenApi() {
            @Override
            public boolean isMobileQQInstalled() {
                return false;
            }

            @Override
            public boolean isMobileQQSupportApi(String apiName) {
                return false;
            }
        };
    }
}
