/*
 * Pays through WeChat using a page address returned by the server. startPay returns early when
 * isWXAppInstalled reports WeChat missing or too old. Otherwise it stores the activity, records
 * the order through doPayStart and calls doPay. doPay requests the pay type's URL with the amount
 * as rmb, reads data.pay_info from the reply and opens it in the app's web view. vipPay goes
 * straight to doPay.
 */
package com.pelvonor.chat.thridparty.pay;

import android.app.Activity;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.config.Constants;
import com.pelvonor.chat.customview.webview.MyWebView;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.User;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.ToastUtils;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONObject;

public class TongLePayHelper extends BasePay{
    public void startPay(Activity activity,int price,int typeId,int num,User.PayTypeListBean payType){
        // A true result means a hint toast was already shown, so the order is neither recorded nor
        // requested.
        if(isWXAppInstalled(activity)) return;
        this.activity = activity;
        long uid = PreferenceManager.getInstance().getUserId();
        doPayStart(System.currentTimeMillis() + "_" + uid, typeId, payType.getCode(), price, num);
        doPay(activity,price,payType);
    }

    // Returns true (after showing a hint) when WeChat is missing or too old
    private boolean isWXAppInstalled(Activity activity){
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

    public void doPay(final Activity activity,int price,User.PayTypeListBean payType){
        String params = ApiUtils.getApiPayCommon() + "&rmb=" + price;
        String payUrl = payType.getUrl() + params;

        JsonObjectRequest jsObjRequest = new JsonObjectRequest(payUrl, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                   // Opens a page only when showErrorCode returns false and data holds pay_info.
                   // Any other reply, and any JSON exception, leaves the screen unchanged.
                   if (!MySingleton.showErrorCode(activity, response)) {
                       if (response.has("data")) {
                           JSONObject dataJson = response.getJSONObject("data");
                           if (dataJson.has("pay_info")) {
                                String url = dataJson.getString("pay_info");
                                // The pay_info string is both the page the web view loads and the
                                // value passed to setAdditionalHttpHeaders, with an empty back
                                // text.
                                MyWebView.getInstance().setBack_text("").setTitle("跳转").setUrl(url).setAdditionalHttpHeaders(url).show(activity);
                           }
                       }
                   }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
        // 5000 ms per attempt, up to 3 retries and multiplier 1.0, so at most 4 tries of 5000 ms
        // each.
        jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0f));
        MySingleton.getInstance().getRequestQueue().add(jsObjRequest);
    }

    @Override
    public void vipPay(Activity activity, int price, String oid, User.PayTypeListBean payType) {
        // Unlike startPay, this path does not run the WeChat check before requesting pay_info.
        doPay(activity,price,payType);
    }
}
