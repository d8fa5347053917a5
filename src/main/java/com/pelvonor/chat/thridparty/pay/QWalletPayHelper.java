/*
 * Pays through QQ Wallet. Before anything is recorded, both entry points check through the Tencent
 * open pay API that mobile QQ is installed and supports the "pay" API. startPay then stores the
 * activity, records the order with doPayStart and calls doPay. doPay requests the pay type's URL
 * with the amount as rmb and opens the returned code_url in the web view. vipPay repeats the
 * checks because startVipPay reaches it directly, not through startPay.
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
import com.tencent.mobileqq.openpay.api.IOpenApi;
import com.tencent.mobileqq.openpay.api.OpenApiFactory;

import org.json.JSONObject;

/**
 * QQ钱包支付
 */
public class QWalletPayHelper extends BasePay{

    final String TAG = "QWalletPayHelper";
    /**
     * The Tencent app id used to get the open pay API instance for the install and version checks.
     */
    final String APP_ID = Constants._TENCENT_APP_ID_;

    public void startPay(Activity activity,int price,int typeId,int num,User.PayTypeListBean payType){
        IOpenApi api = OpenApiFactory.getInstance(activity, APP_ID);
        // A missing or outdated QQ stops the flow with a toast before doPayStart, so no order is
        // recorded. The activity field is also left unset in that case.
        if (!api.isMobileQQInstalled()) {
            ToastUtils.getInstance().showToast(activity, "请先安装手机QQ", Toast.LENGTH_SHORT).show();
            return;
        }
        if (!api.isMobileQQSupportApi("pay")) {
            ToastUtils.getInstance().showToast(activity, "请先更新手机QQ", Toast.LENGTH_SHORT).show();
            return;
        }
        this.activity = activity;
        long uid = PreferenceManager.getInstance().getUserId();
        doPayStart(System.currentTimeMillis() + "_" + uid, typeId, payType.getCode(), price, num);
        doPay(activity,price,payType);
    }

    public void doPay(final Activity activity,int price,User.PayTypeListBean payType){
        String params = ApiUtils.getApiPayCommon() + "&rmb=" + price;
        String payUrl = payType.getUrl() + params;
        // Volley sends a GET because the request body is null.
        JsonObjectRequest jsObjRequest = new JsonObjectRequest(payUrl, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                   // The page opens only when showErrorCode returns false and data holds code_url.
                   // That URL loads with an empty back text; in every other case, nothing is
                   // shown.
                   if (!MySingleton.showErrorCode(activity, response)) {
                       if (response.has("data")) {
                           JSONObject dataJson = response.getJSONObject("data");
                           if (dataJson.has("code_url")) {
                               MyWebView.getInstance().setBack_text("").setTitle("跳转").setUrl(dataJson.getString("code_url")).show(activity);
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
                // A network failure shows a short retry toast once Volley's up to 4 tries of 5000
                // ms each have all failed.
                ToastUtils.getInstance().showToast(activity, "网络请求失败，请稍后重试", Toast.LENGTH_SHORT).show();
            }
        });
        jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0f));
        MySingleton.getInstance().getRequestQueue().add(jsObjRequest);
    }

    @Override
    public void vipPay(Activity activity, int price, String oid, User.PayTypeListBean payType) {
        // Same checks as startPay, needed here because this path skips startPay.
        IOpenApi api = OpenApiFactory.getInstance(activity, APP_ID);
        if (!api.isMobileQQInstalled()) {
            ToastUtils.getInstance().showToast(activity, "请先安装手机QQ", Toast.LENGTH_SHORT).show();
            return;
        }
        if (!api.isMobileQQSupportApi("pay")) {
            ToastUtils.getInstance().showToast(activity, "请先更新手机QQ", Toast.LENGTH_SHORT).show();
            return;
        }
        doPay(activity,price,payType);
    }
}
