/*
 * Starts an in-app WeChat payment. It builds a pay URL from the pay type's base URL, the common
 * API parameters and the amount, then asks that server for a prepay id with Volley, signs a PayReq
 * with it and hands the request to the WeChat SDK. startPay records the order through doPayStart
 * and then calls doPay, while vipPay goes straight to doPay. doPay must run first because it
 * creates the wxapi field that toWXPay later sends through. Only pay types whose code is "wx", in
 * any case, get past doPay.
 */
package com.pelvonor.chat.thridparty.pay;

import android.app.Activity;
import android.text.TextUtils;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.common.util.string.MD5;
import com.pelvonor.chat.config.Constants;
import com.pelvonor.chat.customview.PopLoading;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.User;
import com.pelvonor.chat.utils.ApiUtils;
import com.quezhao.huakui.R;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;

import org.json.JSONObject;

public class WeChatPayHelper extends BasePay {
    /**
     * Replaced on every doPay call for a "wx" code, so a response handled later sends through the
     * SDK handle that was created most recently.
     */
    private IWXAPI wxapi;

    public void startPay(Activity activity, int pay_coins_id, int type, int viewId, User.PayTypeListBean payTypeModel) {
        this.activity = activity;

        long timeMillis = System.currentTimeMillis();
        long userId = PreferenceManager.getInstance().getUserId();

        // Order number is the current time in milliseconds, an underscore and the user id, e.g.
        // time 1000 and user 42 give "1000_42".
        String sdcustomno = timeMillis + "_" + userId;
        // The order is handed to doPayStart before any request leaves. startPay's pay_coins_id
        // then travels on as doPay's rmb.
        doPayStart(sdcustomno, type, payTypeModel.getCode(), pay_coins_id, viewId);
        doPay(activity, pay_coins_id, payTypeModel);
    }

    @Override
    public void vipPay(Activity activity, int rmb, String sdcustomno, User.PayTypeListBean payTypeModel) {
        doPay(activity, rmb, payTypeModel);
    }

    public void doPay(Activity activity, int rmb, User.PayTypeListBean payTypeModel) {
        // The amount is appended as a plain query parameter after the common API parameters, e.g.
        // rmb 30 ends the URL with "&rmb=30".
        String payApi = ApiUtils.getApiPayCommon() + "&rmb=" + rmb;
        String pay_url = payTypeModel.getUrl() + payApi;
        if (payTypeModel.getCode().equalsIgnoreCase("wx")) {
            String app_id = payTypeModel.getApp_id();
            String channel_id = payTypeModel.getChannel_id();
            // TextUtils.isEmpty is true for both null and "". In that case the ids kept in
            // Constants are used. A non-empty id from the server overwrites both Constants fields,
            // so later calls fall back to these ids.
            if (TextUtils.isEmpty(app_id)) {
                app_id = Constants._APP_ID_WECHAT_PAY_;
                channel_id = Constants._WECHAT_PAY_PARTNER_ID_;
            } else {
                Constants._APP_ID_WECHAT_PAY_ = app_id;
                Constants._WECHAT_PAY_PARTNER_ID_ = channel_id;
            }
            wxapi = WXAPIFactory.createWXAPI(activity, app_id, false);// app_id是在微信开放平台上申请app的时候，所得到的
            // The app id is registered with the SDK before payToWxApp can reach sendReq.
            wxapi.registerApp(app_id);
            payToWxApp(activity, pay_url, app_id, channel_id);
        }
    }

    /**
     * Shows the loading popup and sends a GET request, because the JSON body is null. It calls
     * toWXPay only when showErrorCode returns false and the reply has a "data" object holding
     * "prepay_id".
     */
    private void payToWxApp(final Activity activity, String wx_url, final String appid, final String partnerid) {
        PopLoading.getInstance().setText(activity.getString(R.string.pop_loading)).show(activity);
        JsonObjectRequest objRequest = new JsonObjectRequest(wx_url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    if (!MySingleton.showErrorCode(activity, response) && response.has("data")) {
                        JSONObject data = response.getJSONObject("data");
                        toWXPay(data.getString("prepay_id"), appid, partnerid);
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
        // 5000 ms timeout with up to three retries. Volley adds timeout × multiplier after each
        // attempt, so the attempts wait 5, 10, 20 and 40 seconds.
        objRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0f));
        MySingleton.getInstance().getRequestQueue().add(objRequest);
    }

    private void toWXPay(String prepay_id, String appid, String partnerid) {
        PayReq req = new PayReq();
        req.appId = appid;
        req.partnerId = partnerid;
        req.prepayId = prepay_id;
        req.packageValue = "Sign=WXPay";
        req.nonceStr = genNonceStr();
        // WeChat takes the timestamp in whole seconds, e.g. 1,234,567 ms becomes "1234".
        req.timeStamp = String.valueOf(System.currentTimeMillis() / 1000L);

        //将请求参数按照微信的要求排序
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        // LinkedHashMap keeps insertion order, and genPackageSign joins entries in that order.
        // These keys are already ascending by name, so a new key must go in its sorted place or
        // the signature changes.
        params.put("appid", req.appId);
        params.put("noncestr", req.nonceStr);
        params.put("package", req.packageValue);
        params.put("partnerid", req.partnerId);
        params.put("prepayid", req.prepayId);
        params.put("timestamp", req.timeStamp);
        //密钥采用微信的app key
        req.sign = genPackageSign(params, "YOUR_WECHAT_PAY_API_KEY");
        // sign has to be set before sendReq, since the SDK passes the request on as it stands.
        wxapi.sendReq(req);
    }

    /**
     * Joins the entries as key=value& in map order, appends "key=" and the key, then uppercases
     * the MD5 of the result. For example, {a=1, b=2} with key k hashes "a=1&b=2&key=k".
     */
    private String genPackageSign(LinkedHashMap<String, String> params, String key) {
        StringBuilder sb = new StringBuilder();

        for (Map.Entry<String, String> param : params.entrySet()) {
            sb.append(param.getKey())
                    .append('=')
                    .append(param.getValue())
                    .append('&');
        }
        sb.append("key=").append(key);

        // getBytes() without an argument uses the platform default charset.
        String packageSign = MD5.getMD5(sb.toString().getBytes()).toUpperCase();
        return packageSign;
    }

    //生成一个随机的字符串
    private String genNonceStr() {
        // Hashes a random number from 0 to 9999 written in decimal, so only 10000 different nonces
        // can come out.
        Random random = new Random();
        return MD5.getMD5(String.valueOf(random.nextInt(10000)).getBytes());
    }
}
