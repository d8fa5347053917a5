/*
 * Runs an Alipay checkout through the Alipay SDK. startPay stores the activity and records the
 * order with doPayStart, then doPay requests order info from the pay type's URL with the amount
 * appended as rmb. A usable reply's data string goes to doAliPay, which runs PayTask on a
 * background thread and posts a success or failure toast back to the UI thread. vipPay enters at
 * doPay but sets the activity first, because doAliPay reads the shared activity field rather than
 * a parameter.
 */
package com.pelvonor.chat.thridparty.pay;

import android.app.Activity;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.User;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.ToastUtils;
import com.pelvonor.common.log.Log;

import java.util.Map;

import org.json.JSONObject;

public class AliPayHelper extends BasePay{

    public void startPay(Activity activity,int price,int typeId,int num,User.PayTypeListBean payType){
        this.activity = activity;
        long uid = PreferenceManager.getInstance().getUserId();
        doPayStart(System.currentTimeMillis() + "_" + uid, typeId, payType.getCode(), price, num);
        doPay(activity,price,payType);
    }

    private void doPay(final Activity activity, int price,User.PayTypeListBean payType) {
        String params = ApiUtils.getApiPayCommon() + "&rmb=" + price;
        String payUrl = payType.getUrl() + params;
        // Volley sends this as a GET because the request body is null, and the listener receives
        // the parsed JSON reply.
        JsonObjectRequest jsObjRequest = new JsonObjectRequest(payUrl, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // The reply counts as usable only when showErrorCode returns false. A missing
                    // data key throws JSONException, which the catch swallows, so no payment
                    // starts.
                    if (!MySingleton.showErrorCode(activity, response)) {
                        String orderInfo = response.getString("data");
                        doAliPay(orderInfo);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.i("msp", String.valueOf(error));
                ToastUtils.getInstance().showToast(activity, "支付失败");
            }
        });
        // Each attempt waits up to 5000 ms and Volley retries up to 3 times. A backoff multiplier
        // of 1.0 keeps the timeout at 5000 ms, so there are at most 4 tries.
        jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0f));

        MySingleton.getInstance().getRequestQueue().add(jsObjRequest);
    }

    private void doAliPay(final String orderInfo) {
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                // PayTask uses the activity field, not doPay's parameter, so that field must be
                // set before this runs. startPay and vipPay both set it first.
                PayTask alipay = new PayTask(activity);
                // payV2 blocks until the Alipay flow returns, which is why it runs on its own
                // thread. The true argument asks the SDK to show its loading view.
                Map<String, String> result = alipay.payV2(orderInfo, true);
                Log.i("msp", result.toString());

                PayResult payResult = new PayResult(result);
                String resultStatus = payResult.getResultStatus();
                // 判断resultStatus 为9000则代表支付成功
                if (TextUtils.equals(resultStatus, "9000")) {
                    // Toasts have to be shown on the UI thread, so both outcomes are posted
                    // through runOnUiThread. Every status other than the success code counts as
                    // failure.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtils.getInstance().showToast(activity, "支付成功");
                        }
                    });
                } else {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtils.getInstance().showToast(activity, "支付失败");
                        }
                    });

                }
            }
        };
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    @Override
    public void vipPay(Activity activity, int price, String oid, User.PayTypeListBean payType) {
        this.activity = activity;
        doPay(activity,price,payType);
    }
}
