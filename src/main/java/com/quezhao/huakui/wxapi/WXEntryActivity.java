/*
 * Receives the WeChat SDK's callbacks. onCreate and onNewIntent both pass their intent to
 * IWXAPI.handleIntent, which calls back onReq or onResp on this activity, and every one of these
 * paths ends in finish(). The share listener is static, so it stays set after the screen that set
 * it goes away, until setWXShareListener is called again.
 */
package com.quezhao.huakui.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.pelvonor.chat.MyApplication;
import com.pelvonor.chat.config.Constants;
import com.pelvonor.chat.receiver.WeChatLoginReceiver;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * WeChat's callback screen. It has no view: it hands the answer of a sign-in request on to
 * WeChatLoginReceiver as a local broadcast (errCode, and code when the user agreed), tells the
 * share listener of a share that went through, then closes.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    public interface WXShareListener {
        void shareWXSuccess();
    }

    private static WXShareListener wxShareListener;

    public static void setWXShareListener(WXShareListener listener) {
        wxShareListener = listener;
    }

    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The final true asks the SDK to check the calling app's signature.
        api = WXAPIFactory.createWXAPI(this, Constants._WE_CHAT_APP_ID_, true);
        handle(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent() in step with the newest callback when this instance is
        // reused.
        setIntent(intent);
        handle(intent);
    }

    private void handle(Intent intent) {
        try {
            // handleIntent returns false for an intent it cannot handle. Closing then, or on an
            // exception, keeps an empty screen from staying on top.
            if (!api.handleIntent(intent, this)) {
                finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
            finish();
        }
    }

    @Override
    public void onReq(BaseReq req) {
        // Requests from WeChat are not served; the screen just closes.
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        // Sign-in answers are broadcast whatever their errCode, so the receiver also learns of a
        // cancel or a refusal. code is added only with ERR_OK.
        if (resp instanceof SendAuth.Resp) {
            Intent intent = new Intent(WeChatLoginReceiver.ACTION_NAME_LOGIN_CODE);
            intent.putExtra("errCode", resp.errCode);
            if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                intent.putExtra("code", ((SendAuth.Resp) resp).code);
            }
            LocalBroadcastManager.getInstance(MyApplication.applicationContext).sendBroadcast(intent);
        } else if (resp.errCode == BaseResp.ErrCode.ERR_OK && wxShareListener != null) {
            wxShareListener.shareWXSuccess();
        }
        finish();
    }
}
