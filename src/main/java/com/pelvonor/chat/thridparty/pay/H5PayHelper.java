/*
 * Opens a top-up page in the app's web view. startPay stores the activity, records the order
 * through doPayStart and then calls doPay at once, without waiting for that reply. doPay adds the
 * common API parameters and the amount as rmb to the pay type's URL. The VIP path from startVipPay
 * calls doPay directly.
 */
package com.pelvonor.chat.thridparty.pay;

import android.app.Activity;

import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.customview.webview.MyWebView;
import com.pelvonor.chat.model.User;
import com.pelvonor.chat.utils.ApiUtils;

/**
 * H5支付
 */
public class H5PayHelper extends BasePay {
    public void startPay(Activity activity,int price,int typeId,int num,User.PayTypeListBean payType){
        this.activity = activity;
        long uid = PreferenceManager.getInstance().getUserId();
        doPayStart(System.currentTimeMillis() + "_" + uid, typeId, payType.getCode(), price, num);
        doPay(activity,price,payType);
    }

    public void doPay(Activity activity,int price,User.PayTypeListBean payType){
        String params = ApiUtils.getApiPayCommon() + "&rmb=" + price;
        String payUrl = payType.getUrl() + params;
        MyWebView.getInstance().setTitle("充值").setUrl(payUrl).show(activity);
    }

    @Override
    public void vipPay(Activity activity, int price, String oid, User.PayTypeListBean payType) {
        doPay(activity,price,payType);
    }
}
