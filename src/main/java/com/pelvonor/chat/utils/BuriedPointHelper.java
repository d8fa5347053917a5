package com.pelvonor.chat.utils;

import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.http.MySingleton;

import java.util.UUID;

/**
 * Counts a user action (a "buried point", e.g. "1" = splash shown) on the server. The install is
 * told apart by a random uuid made once and kept in the preferences. Failures are ignored.
 */
public class BuriedPointHelper {

    public static void doBuriedPoint(String point) {
        String uuid = PreferenceManager.getInstance().getBuriedPointUuid();
        if (TextUtils.isEmpty(uuid)) {
            uuid = UUID.randomUUID().toString();
            PreferenceManager.getInstance().setBuriedPointUuid(uuid);
        }
        String url = ApiUtils.getApiUserClick("&type=" + point + "&uuid=" + uuid);
        StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
        MySingleton.getInstance().addToRequestQueue(request);
    }
}
