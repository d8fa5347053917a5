/*
 * Reacts to connectivity broadcasts by refreshing HTTP DNS addresses and retrying the user-info
 * fetch once mobile or Wi-Fi reports a connection. Both steps are skipped while disconnected, and
 * each has its own guard.
 */
package com.pelvonor.chat.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.pelvonor.chat.UserHelper;
import com.pelvonor.common.http.HttpDns;
import com.pelvonor.common.log.Log;

public class NetworkChangeReceiver extends BroadcastReceiver {
    public static final String TAG = "NetworkChangeReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no connectivity service, the broadcast is ignored entirely.
        if (connMgr != null) {
            NetworkInfo mobNetInfo = connMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            NetworkInfo wifiNetInfo = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

            // a missing network info counts as connected
            boolean mobileConnected = true;
            if (mobNetInfo != null) {
                mobileConnected = mobNetInfo.isConnected();
            }
            boolean wifiConnected = true;
            if (wifiNetInfo != null) {
                wifiConnected = wifiNetInfo.isConnected();
            }
            Log.w(TAG, "NetworkChange: mob: " + mobileConnected + " wifi: " + wifiConnected);
            // Because absent info counts as connected, a device with no Wi-Fi info and mobile down
            // still takes this branch, since wifiConnected stays true.
            if (mobileConnected || wifiConnected) {
                // The API and asset addresses are resolved again only after HttpDns has been
                // initialised.
                if (HttpDns.getInstance().isInited()) {
                    HttpDns.getInstance().getApiIp(0);
                    HttpDns.getInstance().getAssetIp(0);
                }
                // User info is fetched again only while the Zego flag reports that loading it
                // failed.
                if (!UserHelper.getInstance().isZegoInitUserInfoSuccess()) {
                    UserHelper.getInstance().getUserInfo();
                }
            }
        }
    }
}
