/*
 * Opens the shared PopConfirmView with a fixed title and text. The Yes button sends a stop request
 * for the captured room through Volley's shared queue. A JsonObjectRequest with a null body goes
 * out as a GET. The server response is passed to MySingleton.showErrorCode, and the success toast
 * appears only when that call returns false. Network failures go to showVolleyError.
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
 * Admin action: after a confirmation, asks the server to stop the live show of a room.
 */
public class PopStopLiveView {
    /**
     * Never reset, so roomId carries over from the last use unless setRoomId is called before each
     * show.
     */
    private static PopStopLiveView _instance;
    private int roomId;

    public static PopStopLiveView getInstance() {
        if (_instance == null) {
            _instance = new PopStopLiveView();
        }
        return _instance;
    }

    public PopStopLiveView setRoomId(int roomId) {
        this.roomId = roomId;
        return this;
    }

    public void show(final Context context) {
        // Copied when the dialog opens, so a later setRoomId before the tap does not change which
        // room is stopped.
        final int stopRoomId = roomId;
        PopConfirmView.getInstance().setTitle("停播").setText("确定停止该直播间的直播？").setYesClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The room id is appended to the URL that ApiUtils builds, for example
                // "&room_id=42".
                JsonObjectRequest request = new JsonObjectRequest(ApiUtils.getApiRoomStop("&room_id=" + stopRoomId), null, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if (!MySingleton.showErrorCode(context, response)) {
                            ToastUtils.getInstance().showToast(context, "操作成功");
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        MySingleton.showVolleyError(context, error);
                    }
                });
                // 5000 ms timeout with 0 retries, so a slow server never receives the stop request
                // twice.
                request.setRetryPolicy(new DefaultRetryPolicy(5000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                MySingleton.getInstance().addToRequestQueue(request);
            }
        }).show(context);
    }
}
