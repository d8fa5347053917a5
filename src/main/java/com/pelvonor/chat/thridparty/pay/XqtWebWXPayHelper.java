/*
 * Gets a WeChat web-pay URL from an external gateway. createOrder fills the order fields and signs
 * them, then doPay builds a GET query from those fields and runs MyAsyncTask. The task fetches the
 * reply on a background thread, cuts the url value out of the XML and opens it in the in-app web
 * view if WeChat is installed. The fields are state shared by createOrder, getSign and doPay, so
 * sdcustomno must be set by startPay or vipPay before doPay runs.
 */
package com.pelvonor.chat.thridparty.pay;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.widget.Toast;

import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.customview.webview.MyWebView;
import com.pelvonor.chat.model.User;
import com.pelvonor.chat.utils.ApiUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;

public class XqtWebWXPayHelper extends BasePay {
    /**
     * These fields hold one order at a time, and each pay call overwrites them.
     */
    private String cardno;
    private String customerid;
    private String sdcustomno;
    private String orderAmount;
    private String noticeurl;
    private String backurl;
    private String sign;
    private String mark;
    private String remarks;
    private String zftype;
    private String key;

    public void startPay(Activity activity, int pay_coins_id, int type, int viewId, User.PayTypeListBean payTypeModel) {
        long timeMillis = System.currentTimeMillis();
        long userId = PreferenceManager.getInstance().getUserId();

        // Stored in the field, not a local, because getSign reads the field, e.g. "1000_42".
        sdcustomno = timeMillis + "_" + userId;
        doPayStart(sdcustomno, type, payTypeModel.getCode(), pay_coins_id, viewId);
        doPay(activity, pay_coins_id, sdcustomno);
    }

    private void doPay(Activity activity, int rmb, String sdcustomno) {
        this.activity = activity;
        // createOrder must run before the URL is built, since the URL is concatenated from the
        // fields it sets.
        createOrder(rmb);
        // execute runs ServerToClient off the main thread, and onPostExecute handles the reply
        // back on the main thread.
        new MyAsyncTask().execute("http://www.zhifuka.net/gateway/weixin/wap-weixinpay.asp?customerid=" + customerid + "&sdcustomno=" + sdcustomno + "&orderAmount=" + orderAmount + "&cardno=" + cardno + "&noticeurl=" + noticeurl + "&backurl=" + backurl + "&mark=" + mark + "&zftype=" + zftype + "&sign=" + sign);
    }

    private void createOrder(int rmb) {
        customerid = "YOUR_CUSTOMER_ID";//商户ID
        key = "YOUR_MERCHANT_KEY";
        // Amount sent is rmb × 100 as a string, e.g. 6 becomes "600".
        orderAmount = rmb * 100 + "";
        //支付通道编号
        cardno = "41";
        noticeurl = ApiUtils.getDomain() + "pay/xqt-notify";
        backurl = "http://www.baidu.com";
        mark = "test123";
        remarks = "金币";
        zftype = "2";
        // Runs last because getSign reads every field set above.
        sign = getSign();

    }

    /**
     * Joins customerid through backurl as name=value pairs separated by "&" and appends the key
     * directly, with no separator, before hashing. mark, zftype and remarks are not part of the
     * signature. The lower-case MD5 hex is then uppercased.
     */
    private String getSign() {
        String signStr = "";
        signStr = signStr + "customerid=" + customerid;
        signStr = signStr + "&sdcustomno=" + sdcustomno;
        signStr = signStr + "&orderAmount=" + orderAmount;
        signStr = signStr + "&cardno=" + cardno;
        signStr = signStr + "&noticeurl=" + noticeurl;
        signStr = signStr + "&backurl=" + backurl;
        signStr = signStr + key;
        return getMD5(signStr).toUpperCase();
    }

    //调取微信支付
    private void PullWX(String wxpayURI) {
        // Without WeChat installed, a toast is shown and the page never opens.
        if (isWeixinAvilible()) {
            MyWebView.getInstance().setTitle("充值").setUrl(wxpayURI).show(activity);
        } else {
            Toast.makeText(activity, "微信未安装", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Scans every installed package for WeChat's package name "com.tencent.mm". A null list gives
     * false.
     */
    public boolean isWeixinAvilible() {
        PackageManager packageManager = activity.getPackageManager();
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);
        if (pinfo != null) {
            for (int i = 0; i < pinfo.size(); i++) {
                String pn = pinfo.get(i).packageName;
                if (pn.equals("com.tencent.mm")) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void vipPay(Activity activity, int rmb, String sdcustomno, User.PayTypeListBean payTypeModel) {
        // Set on the field because getSign reads this.sdcustomno, not the parameter.
        this.sdcustomno = sdcustomno;
        doPay(activity, rmb, sdcustomno);
    }

    /**
     * Returns the body only for HTTP 200. Any other status or any exception returns "", and the
     * connection is closed in every case.
     */
    public String ServerToClient(String reqUrl) {
        String serverRespose = "";
        HttpURLConnection connection = null;
        try {
            URL url = new URL(reqUrl);
            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("GET");
            if (connection.getResponseCode() == 200) {
                // The gateway reply is decoded as GBK.
                String respose = readData(connection.getInputStream(), "GBK");
                serverRespose = String.valueOf(respose);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        return serverRespose;
    }

    /**
     * Reads 1024-byte chunks until read returns -1, closes both streams and decodes the bytes with
     * the given charset.
     */
    public String readData(InputStream inSream, String charsetName) throws Exception {
        ByteArrayOutputStream outStream = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len = -1;
        while ((len = inSream.read(buffer)) != -1) {
            outStream.write(buffer, 0, len);
        }
        byte[] data = outStream.toByteArray();
        outStream.close();
        inSream.close();
        return new String(data, charsetName);
    }

    /**
     * Hashes the platform default-charset bytes. It returns null only if no MD5 provider exists.
     */
    public String getMD5(String val) {
        try {
            MessageDigest md5 = null;
            md5 = MessageDigest.getInstance("MD5");
            md5.update(val.getBytes());
            return getHashString(md5);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return null;
    }

    private String getHashString(MessageDigest digest) {
        StringBuilder builder = new StringBuilder();
        for (byte b : digest.digest()) {
            // The & 0xf masks drop the sign extension of negative bytes, so each byte yields two
            // lower-case hex digits, high nibble first. For example, byte -1 (0xff) gives "ff".
            builder.append(Integer.toHexString((b >> 4) & 0xf));
            builder.append(Integer.toHexString(b & 0xf));
        }
        return builder.toString();
    }

    class MyAsyncTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            //在这里去开启请求得到支付Url
            return ServerToClient(params[0]);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                // 24 is the length of the opening marker, so the substring starts at the first
                // character of the url value. A reply of "" gives -1 for both indexes, so
                // substring(23, -1) throws and the "支付失败" toast is shown.
                int startIndex = result.indexOf("<item name=\"url\" value=\"");
                int endIndex = result.indexOf("\" /></items></fill>");
                result = result.substring(startIndex + 24, endIndex);
                PullWX(result);
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(activity, "支付失败", Toast.LENGTH_LONG).show();
            }

        }
    }

}
