// Stand-in for the WeChat open SDK (com.tencent.mm.opensdk; the served versions lack
// isWXAppSupportAPI): receives what WeChat sends to the
// app's entry activity through IWXAPI.handleIntent.
package com.tencent.mm.opensdk.openapi;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;

public interface IWXAPIEventHandler {
    void onReq(BaseReq req);

    void onResp(BaseResp resp);
}
