// Stand-in for the WeChat open SDK (com.tencent.mm.opensdk; the served versions lack
// isWXAppSupportAPI): the WeChat app cannot be reached here, so the link answers "not installed" /
// "not supported", sends nothing and finds nothing from WeChat in an intent; sign-in and payment
// then take the app's own fallback (a toast asking to install WeChat).
package com.tencent.mm.opensdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.opensdk.modelbase.BaseReq;

public final class WXAPIFactory {
    private WXAPIFactory() {
    }

    public static IWXAPI createWXAPI(Context context, String appId) {
        return createWXAPI(context, appId, false);
    }

    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String id) {
                return false;
            }

            @Override
            public boolean isWXAppInstalled() {
                return false;
            }

            @Override
            public boolean isWXAppSupportAPI() {
                return false;
            }

            @Override
            public boolean sendReq(BaseReq req) {
                return false;
            }

            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                // Nothing from WeChat can arrive, so no intent carries a request or an answer.
                return false;
            }
        };
    }
}
