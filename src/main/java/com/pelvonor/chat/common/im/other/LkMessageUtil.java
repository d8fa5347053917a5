package com.pelvonor.chat.common.im.other;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.pelvonor.chat.common.im.IInterface.LKCallBack;
import com.pelvonor.chat.common.im.IInterface.LKMessageType;
import com.pelvonor.chat.common.im.model.LKMessage;
import com.pelvonor.chat.customview.PopConfirmView;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.http.NormalPostRequest;
import com.pelvonor.chat.modules.me.AuthNameActivity;
import com.pelvonor.common.log.Log;
import com.tencent.qcloud.timchat.model.NoticeText;

import java.util.Map;

import org.json.JSONObject;

public class LkMessageUtil {

    public static final String TAG = LkMessageUtil.class.getSimpleName();

    /**
     * Preview text for a conversation row. Example: type 3, av_chat_type 0, content "01:20" gives
     * "[语音通话]01:20"; any nonzero av type reads as video. Type 17 with no formatted text gives "".
     * Text and unlisted types return the raw content, which may be null.
     */
    public static String getLastMessageSummary(LKMessage message) {
        String str;
        switch (message.getMsg_type()) {
            case LKMessageType.audio: //语音
                str = "[语音]";
                break;
            case LKMessageType.picture: //图片
                str = "[图片]";
                break;
            case LKMessageType.gift: //礼物
                str = "[礼物]";
                break;
            case LKMessageType.private_photo: //私照
                str = "[私照]";
                break;
            case LKMessageType.av_chat: //音视频
                str = (message.getAv_chat_type() == 0 ? "[语音通话]" : "[视频通话]") + message.getMsg_content();
                break;
            case LKMessageType.gif_face:
                str = "[表情]";
                break;
            case LKMessageType.custom: //系统消息
                String content = new NoticeText(message.getCustom_content()).getFromateString();
                str = content == null ? "" : content;
                break;
            case LKMessageType.private_video: //私密视频
                str = "[私密视频]";
                break;
            default:
                str = message.getMsg_content();
                break;
        }
        return str;
    }

    public static String getDraft(String string) {
        return "[草稿]" + string;
    }

    /**
     * Context-free GET. Only status "err" is an error (code 5), and any other reply, including one
     * without a status, is success. An exception here or inside the callback is only logged, so
     * neither callback follows. All three variants allow 5 s, then up to 3 retries with the
     * timeout doubling each time (5, 10, 20, 40 s).
     */
    public static void sendLKMessage(String url, final LKCallBack<JSONObject> callBack) {
        JsonObjectRequest request = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    Log.w(TAG, response.toString());
                    if (response.has("status") && response.getString("status").equals("err")) {
                        callBack.onError(5, "CALLBACK_ERROR_NO_USER");
                    } else {
                        callBack.onSuccess(response);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                callBack.onError(4, "Response:error:" + error);
            }
        });
        // 超时时间为5秒
        request.setRetryPolicy(new DefaultRetryPolicy(5 * 1000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().getRequestQueue().add(request);
    }

    /**
     * The GET used for user actions. A no_auth reply only opens the verification dialog and calls
     * neither callback. Codes: 6 means showErrorCode handled the reply, 2 means status was not
     * "ok", 3 means an exception (also from onSuccess itself), and 4 means a request failure.
     */
    public static void sendLKMessage(final Context context, String url, final LKCallBack<JSONObject> callBack) {
        JsonObjectRequest request = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    if (response.has("err_code") && response.has("err_msg")) {
                        String errorCode = response.getString("err_code");
                        final String errorMsg = response.getString("err_msg");
                        if (errorCode.equals("no_auth")) {
                            PopConfirmView.getInstance().setText(errorMsg).setYesClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    context.startActivity(new Intent(context, AuthNameActivity.class));
                                }
                            }).setYesText("去认证").show(context);
                            return;
                        }
                    }
                    if (!MySingleton.showErrorCode(context, response)) {
                        if (response.has("status") && response.getString("status").equals("ok")) {
                            callBack.onSuccess(response);
                        } else {
                            callBack.onError(2, "status:error");
                        }
                    } else {
                        callBack.onError(6, "status:error");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    callBack.onError(3, "Exception:" + e);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                callBack.onError(4, "Response:error:" + error);
            }
        });
        // 超时时间为5秒
        request.setRetryPolicy(new DefaultRetryPolicy(5 * 1000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().getRequestQueue().add(request);
    }

    /**
     * POST with form fields. It follows the same steps as the GET above, but a reply handled by
     * showErrorCode reports code 2 instead of 6.
     */
    public static void sendLKMessage(final Context context, String url, Map<String, String> map, final LKCallBack<JSONObject> callBack) {
        NormalPostRequest request = new NormalPostRequest(url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    if (response.has("err_code") && response.has("err_msg")) {
                        String errorCode = response.getString("err_code");
                        final String errorMsg = response.getString("err_msg");
                        if (errorCode.equals("no_auth")) {
                            PopConfirmView.getInstance().setText(errorMsg).setYesClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    context.startActivity(new Intent(context, AuthNameActivity.class));
                                }
                            }).setYesText("去认证").show(context);
                            return;
                        }
                    }
                    if (!MySingleton.showErrorCode(context, response)) {
                        if (response.has("status") && response.getString("status").equals("ok")) {
                            callBack.onSuccess(response);
                        } else {
                            callBack.onError(2, "status1:error");
                        }
                    } else {
                        callBack.onError(2, "status2:error");
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    callBack.onError(3, "Exception:" + e);
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                callBack.onError(4, "Response:error:" + error);
            }
        }, map);
        // 超时时间为5秒
        request.setRetryPolicy(new DefaultRetryPolicy(5 * 1000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().getRequestQueue().add(request);
    }
}
