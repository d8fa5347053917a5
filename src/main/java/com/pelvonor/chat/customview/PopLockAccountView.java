/*
 * Locks or unlocks a user through a shared singleton. Callers chain getInstance, setUid and
 * setCallback, then call show or unLockRequest, which build the lock or unlock URL for that uid
 * and send it through the app's Volley queue. show copies uid and callback before showing the
 * confirm dialog, so a later setUid on the singleton does not change which account the confirmed
 * lock targets.
 */
package com.pelvonor.chat.customview;

import android.content.Context;
import android.view.View;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.ToastUtils;

import org.json.JSONObject;

/**
 * Admin action on a user's account: show asks to confirm and then locks it, unLockRequest unlocks
 * it at once. The callback runs after the server accepted either.
 */
public class PopLockAccountView {
    private static PopLockAccountView _instance;
    private int uid;
    private Runnable callback;

    /**
     * Each getInstance starts without a callback.
     */
    public static PopLockAccountView getInstance() {
        if (_instance == null) {
            _instance = new PopLockAccountView();
        }
        // Clearing here keeps a callback from an earlier chain from running for a new one, so
        // setCallback must be called after getInstance.
        _instance.callback = null;
        return _instance;
    }

    public PopLockAccountView setUid(int uid) {
        this.uid = uid;
        return this;
    }

    public PopLockAccountView setCallback(Runnable callback) {
        this.callback = callback;
        return this;
    }

    public void show(final Context context) {
        final int lockUid = uid;
        final Runnable done = callback;
        PopConfirmView.getInstance().setTitle("封停帐号").setText("确定封停该帐号？").setYesClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                request(context, ApiUtils.getApiUserLock("&uid=" + lockUid), done);
            }
        }).show(context);
    }

    public void unLockRequest(Context context) {
        // Unlike show, this reads uid and callback at call time and sends the request without
        // asking to confirm.
        request(context, ApiUtils.getApiUserUnlock("&uid=" + uid), callback);
    }

    private static void request(final Context context, String url, final Runnable done) {
        JsonObjectRequest request = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // A false return from showErrorCode counts as success: only then do the toast show
                // and the callback run.
                if (!MySingleton.showErrorCode(context, response)) {
                    ToastUtils.getInstance().showToast(context, "操作成功");
                    if (done != null) {
                        done.run();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                MySingleton.showVolleyError(context, error);
            }
        });
        // 5 s timeout and zero retries, so each lock or unlock request is sent once.
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().addToRequestQueue(request);
    }
}
