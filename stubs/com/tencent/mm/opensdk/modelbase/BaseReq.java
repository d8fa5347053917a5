// Stand-in for the WeChat open SDK (com.tencent.mm.opensdk; the served versions lack
// isWXAppSupportAPI): base of the requests sent through IWXAPI.sendReq.
package com.tencent.mm.opensdk.modelbase;

public abstract class BaseReq {
    public String transaction;
    public String openId;

    public abstract int getType();
}
