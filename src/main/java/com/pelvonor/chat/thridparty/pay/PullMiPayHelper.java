/*
 * Starts a payment in one of two ways, chosen by the pay type's code. startPay stores the
 * activity, records the order through doPayStart and then calls doPay. For the "ali" code, doPay
 * opens the built URL straight in the web view. Any other code goes through payToWx, which shows a
 * loading view, requests the URL and opens the returned page with its referer. vipPay uses the
 * same branch through doPay.
 */
package com.pelvonor.chat.thridparty.pay;

import android.app.Activity;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.customview.PopLoading;
import com.pelvonor.chat.customview.webview.MyWebView;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.User;
import com.pelvonor.chat.utils.ApiUtils;
import com.quezhao.huakui.R;

import org.json.JSONObject;

public class PullMiPayHelper extends BasePay{

    public void startPay(Activity activity,int price,int typeId,int num,User.PayTypeListBean payType){
        this.activity = activity;
        long uid = PreferenceManager.getInstance().getUserId();
        doPayStart(System.currentTimeMillis() + "_" + uid, typeId, payType.getCode(), price, num);
        doPay(activity,price,payType);
    }

    public void doPay(Activity activity,int price,User.PayTypeListBean payType){
        String params = ApiUtils.getApiPayCommon() + "&rmb=" + price;
        String payUrl = payType.getUrl() + params;
        // The comparison ignores case, so "ali" and "ALI" both load the page directly; every other
        // code takes the JSON request path.
        if (payType.getCode().equalsIgnoreCase("ali")){
            payToAli(activity,payUrl);
        }else {
            payToWx(activity,payUrl);
        }
    }

    private void payToAli(Activity activity,String url){
        MyWebView.getInstance().setTitle("充值").setUrl(url).show(activity);
    }

    private void payToWx(Activity activity,String url){
        // The loading view is shown before the request, and it is hidden once the reply or error
        // has arrived.
        PopLoading.getInstance().setText(activity.getString(R.string.pop_loading)).show(activity);
        JsonObjectRequest jsObjRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // A page opens only when showErrorCode returns false and data holds both url
                    // and referer. Otherwise nothing opens, and the finally block still hides the
                    // loading view, even after an exception.
                    if (!MySingleton.showErrorCode(activity, response)) {
                        if (response.has("data")) {
                            JSONObject dataJson = response.getJSONObject("data");
                            if (dataJson.has("url") && dataJson.has("referer")) {
                                String url = dataJson.getString("url");
                                String referer = dataJson.getString("referer");
                                // The web view loads the returned url, and the referer value is
                                // handed to setAdditionalHttpHeaders; the back text is set empty.
                                MyWebView.getInstance().setBack_text("").setTitle("跳转").setUrl(url).setAdditionalHttpHeaders(referer).show(activity);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    PopLoading.getInstance().hide(activity);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                PopLoading.getInstance().hide(activity);
            }
        });
        // 5000 ms per attempt and up to 3 retries with no growth in timeout, so there are at most
        // 4 tries before the error listener hides the loader.
        jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0f));
        MySingleton.getInstance().getRequestQueue().add(jsObjRequest);
    }

    @Override
    public void vipPay(Activity activity, int price, String oid, User.PayTypeListBean payType) {
        doPay(activity,price,payType);
    }
}
