/*
 * Opens a hosted top-up page. It builds the pay URL from the pay type's base URL, the common API
 * parameters and the amount, fetches JSON with Volley, and shows the "data" string itself in the
 * in-app web view titled "充值". startPay records the order through doPayStart before calling doPay,
 * and vipPay calls doPay directly. Unlike the other helpers here, every pay code is sent on.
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

public class XzPayHelper extends BasePay {

    public void startPay(Activity activity, int pay_coins_id, int type, int viewId, User.PayTypeListBean payTypeModel) {
        this.activity = activity;

        long timeMillis = System.currentTimeMillis();
        long userId = PreferenceManager.getInstance().getUserId();

        // Order number is time in milliseconds, an underscore and the user id, e.g. "1000_42".
        String sdcustomno = timeMillis + "_" + userId;
        doPayStart(sdcustomno, type, payTypeModel.getCode(), pay_coins_id, viewId);
        doPay(activity, pay_coins_id, payTypeModel);
    }
    @Override
    public void vipPay(Activity activity, int rmb, String sdcustomno, User.PayTypeListBean payTypeModel) {
        doPay(activity, rmb, payTypeModel);
    }

    public void doPay(Activity activity, int rmb, User.PayTypeListBean payTypeModel) {
        String payApi = ApiUtils.getApiPayCommon() + "&rmb=" + rmb;
        String pay_url = payTypeModel.getUrl() + payApi;

        // No pay-code check, so every pay type reaches the request.
        payToWx(activity, pay_url);
    }

    private void payToWx(final Activity activity, String wxUrl) {
        PopLoading.getInstance().setText(activity.getString(R.string.pop_loading)).show(activity);
        JsonObjectRequest objRequest = new JsonObjectRequest(wxUrl, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // Hidden first, so the popup closes whatever the reply holds.
                PopLoading.getInstance().hide(activity);
                try {
                    if (!MySingleton.showErrorCode(activity, response) && response.has("data")) {
                        // Here "data" is read as the page URL itself, not as an object holding
                        // one.
                        String url = response.getString("data");
                        MyWebView.getInstance().setTitle("充值").setUrl(url).show(activity);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network and HTTP failures also close the popup, and showVolleyError reports
                // them.
                PopLoading.getInstance().hide(activity);
                MySingleton.showVolleyError(activity, error);
            }
        });
        // Up to four attempts, with timeouts of 5, 10, 20 and 40 seconds, since Volley adds
        // timeout × 1.0 after each retry.
        objRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0f));
        MySingleton.getInstance().getRequestQueue().add(objRequest);
    }
}
