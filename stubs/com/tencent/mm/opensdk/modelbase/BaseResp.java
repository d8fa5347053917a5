// Stand-in for the WeChat open SDK (com.tencent.mm.opensdk; the served versions lack
// isWXAppSupportAPI): base of the answers WeChat sends back
// to the app's entry activity (never sent here, as the WeChat app cannot be reached).
package com.tencent.mm.opensdk.modelbase;

public abstract class BaseResp {
    public int errCode;
    public String errStr;
    public String transaction;
    public String openId;

    public abstract int getType();

    public interface ErrCode {
        int ERR_OK = 0;
        int ERR_COMM = -1;
        int ERR_USER_CANCEL = -2;
        int ERR_SENT_FAILED = -3;
        int ERR_AUTH_DENIED = -4;
        int ERR_UNSUPPORT = -5;
    }
}
