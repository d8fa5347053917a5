/*
 * Holds the shared server-side order steps for every pay helper. doPayStart records a plain order
 * and does nothing after the reply. startVipPay records a VIP order, and only after the server
 * accepts it does it call the subclass's vipPay with the total amount. Each request is a Volley
 * GET with the same retry policy, added to the app's shared request queue.
 */
package com.pelvonor.chat.thridparty.pay;

import android.app.Activity;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.User;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.ToastUtils;

import org.json.JSONObject;

public abstract class BasePay {
    private static final String TAG = "BasePay";

    /**
     * Set by each subclass's startPay before doPayStart runs. The response listeners here read
     * this field, so it must be set before a reply can arrive.
     */
    protected Activity activity;

    public abstract void vipPay(Activity activity, int price, String oid, User.PayTypeListBean payType);

    /**
     * Queued without waiting: subclasses call doPay right after this, so the order record and the
     * payment request run in parallel. Failures are dropped by the empty error listener.
     */
    public void doPayStart(String oid, int typeId, String payType, int price, int num) {
        String url = ApiUtils.getApiPayStart("&sys_pay_type=" + payType + "&oid=" + oid + "&price=" + price + "&number=" + num + "&pay_config_id=" + typeId);
        JsonObjectRequest jsObjRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    MySingleton.showErrorCode(activity, response);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
        // 5000 ms per attempt, up to 3 retries, backoff multiplier 1.0, so at most 4 tries of 5000
        // ms each.
        jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0f));
        MySingleton.getInstance().getRequestQueue().add(jsObjRequest);
    }

    /**
     * 充值vip
     */
    public void startVipPay(final Activity activity, final int price, String typeId, final int num, int typeI, final User.PayTypeListBean payType) {
        long uid = PreferenceManager.getInstance().getUserId();
        // The order id is the current time in milliseconds, an underscore and the user id; for
        // example, millis 1234 and uid 42 give "1234_42".
        final String oid = System.currentTimeMillis() + "_" + uid;
        String url = ApiUtils.getApiPayStart("&type=vip&oid=" + oid + "&sys_pay_type=" + payType.getCode() + "&type_id=" + typeId + "&price=" + price + "&number=" + num + "&pay_config_id=" + typeI);
        JsonObjectRequest jsObjRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    if (!MySingleton.showErrorCode(activity, response)) {
                        // The amount passed on is price times num; for example, price 30 and num 3
                        // charge 90.
                        vipPay(activity, price * num, oid, payType);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ToastUtils.getInstance().showToast(activity, "网络请求失败，请稍后重试");
            }
        });
        jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0f));
        MySingleton.getInstance().getRequestQueue().add(jsObjRequest);
    }
}
