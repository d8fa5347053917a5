/*
 * Pays through WeChat by opening a web page. Both entry points first call isWXAppInstalled and
 * stop when it returns true. startPay then stores the activity, records the order with doPayStart
 * and calls doPay. doPay opens the pay type's URL, with the common API parameters and rmb
 * appended, in the app's web view.
 */
package com.pelvonor.chat.thridparty.pay;

import android.app.Activity;
import android.widget.Toast;

import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.config.Constants;
import com.pelvonor.chat.customview.webview.MyWebView;
import com.pelvonor.chat.model.User;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.ToastUtils;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class ShengWxPayHelper extends BasePay{

    public void startPay(Activity activity,int price,int typeId,int num,User.PayTypeListBean payType){
        // A true result means WeChat is missing or too old and the hint was already shown, so
        // nothing is recorded or opened.
        if(isWXAppInstalled(activity)) return;
        this.activity = activity;
        long uid = PreferenceManager.getInstance().getUserId();
        doPayStart(System.currentTimeMillis() + "_" + uid, typeId, payType.getCode(), price, num);
        doPay(activity,price,payType);
    }

    private void doPay(Activity activity,int price,User.PayTypeListBean payType){
        String params = ApiUtils.getApiPayCommon() + "&rmb=" + price;
        String payUrl = payType.getUrl() + params;
        MyWebView.getInstance().setTitle("充值").setUrl(payUrl).show(activity);
    }

    // Returns true (after showing a hint) when WeChat is missing or too old
    private boolean isWXAppInstalled(Activity activity){
        // The app id comes from the constants, and true turns on the SDK's signature check for the
        // created API.
        IWXAPI api  = WXAPIFactory.createWXAPI(activity, Constants._WE_CHAT_APP_ID_, true);
        if (!api.isWXAppInstalled()) {
            ToastUtils.getInstance().showToast(activity, "请先安装微信", Toast.LENGTH_SHORT).show();
            return true;
        }
        if (!api.isWXAppSupportAPI()) {
            ToastUtils.getInstance().showToast(activity, "请先更新微信", Toast.LENGTH_SHORT).show();
            return true;
        }
        return false;
    }

    @Override
    public void vipPay(Activity activity, int price, String oid, User.PayTypeListBean payType) {
        // Repeated here because the VIP flow reaches vipPay from startVipPay without going through
        // startPay.
        if(isWXAppInstalled(activity)) return;
        doPay(activity,price,payType);
    }
}
