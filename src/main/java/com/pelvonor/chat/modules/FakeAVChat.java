/*
 * Polls a server endpoint for a video-chat ad and its user profile, then opens FakeChatActivity
 * when the foreground screen allows it. Control runs through MyHandler messages: start() queues a
 * query after 10 s, a successful parse queues the display after first_at seconds, and a display
 * queues the next query after refresh_time plus 20 s. The parsed fakeAvchatInfo field is shared
 * between the network callback and the display step, so the display must follow a successful
 * parse. MyHandler is built with the no-argument Handler constructor, so this object must be
 * created on a thread that has a Looper.
 */
package com.pelvonor.chat.modules;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.pelvonor.chat.MyApplication;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.FakeAVChatInfo;
import com.pelvonor.chat.modules.avchat.activity.AVChatActivity;
import com.pelvonor.chat.modules.avchat.activity.FakeChatActivity;
import com.pelvonor.chat.modules.me.RechargeActivity;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.common.log.Log;

import org.json.JSONObject;

/**
 * 定时查询视频虚拟数据，并在合适时机弹出 FakeChatActivity
 */
public class FakeAVChat {
    public static final String TAG = "FakeAVChat";

    /**
     * Message codes handled by MyHandler: 100 opens the chat screen from the cached info, 101 runs
     * a new query.
     */
    private static final int MESSAGE_WHAT_FAKE_AVCHAT_INFO = 100;
    private static final int MESSAGE_WHAT_QUERY_FAKE_INFO = 101;


    private Context context;
    private MyHandler myHandler = new MyHandler();
    //被动推送数据
    private FakeAVChatInfo fakeAvchatInfo;


    public FakeAVChat(Context context) {
        this.context = context;
    }


    /**
     * 延时开始查询视频虚拟数据
     */
    public void start() {
        // The query does not run here; it only starts once the handler receives the delayed
        // message, and only if the preference flag allows it.
        myHandler.sendEmptyMessageDelayed(MESSAGE_WHAT_QUERY_FAKE_INFO, 1000 * 10l);
    }


    /**
     * 查询视频虚拟数据
     */
    private void queryFakeInfo() {
        String url = ApiUtils.getApiAdSysVideoChat();
        JsonObjectRequest request = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // A new info object replaces the field before the error check, so after a
                    // server error the field holds an empty object.
                    fakeAvchatInfo = new FakeAVChatInfo();
                    boolean hasError = MySingleton.showErrorCode(context, response);
                    if (!hasError) {
                        JSONObject adObj = response.getJSONObject("ad");
                        String content = adObj.getString("content");
                        int refresh_time = adObj.getInt("refresh_time");
                        int first_at = adObj.getInt("first_at");
                        JSONObject userObj = response.getJSONObject("user");
                        long uid = userObj.getLong("uid");
                        String nickname = userObj.getString("nickname");
                        String avatar = userObj.getString("avatar");
                        int live_level = userObj.getInt("live_level");
                        int video_chat_price = userObj.getInt("video_chat_price");
                        fakeAvchatInfo.setAvatar(avatar);
                        fakeAvchatInfo.setLive_level(live_level);
                        fakeAvchatInfo.setNickname(nickname);
                        fakeAvchatInfo.setUid(uid);
                        fakeAvchatInfo.setVideo_chat_price(video_chat_price);
                        fakeAvchatInfo.setRefresh_time(refresh_time);
                        fakeAvchatInfo.setContent(content);
                        fakeAvchatInfo.setFirst_at(first_at);
                        // first_at is in seconds, so first_at 30 gives a 30000 ms delay before the
                        // display step reads the field filled just above.
                        myHandler.sendEmptyMessageDelayed(MESSAGE_WHAT_FAKE_AVCHAT_INFO, fakeAvchatInfo.getFirst_at() * 1000);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // A missing key or wrong type in the JSON lands here and schedules a fresh
                    // query 10 s later.
                    myHandler.sendEmptyMessageDelayed(MESSAGE_WHAT_QUERY_FAKE_INFO, 1000 * 10l);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                MySingleton.showVolleyError(context, error);
            }
        });
        // Each attempt times out after 5000 ms, with up to 3 retries using Volley's default
        // backoff multiplier.
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().getRequestQueue().add(request);
    }


    class MyHandler extends Handler{
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MESSAGE_WHAT_FAKE_AVCHAT_INFO:
                    Log.w(TAG, "handleMessage: MESSAGE_WHAT_FAKE_AVCHAT_INFO");
                    // When no activity is on top, the else branch runs and the display is retried
                    // 10 s later.
                    Activity topActivity = MyApplication.getInstance().getTopActivityStance();
                    // 仅在前台页面不是充值或视频通话页且不在房间内时弹出，否则延时重试
                    if (topActivity != null && !(topActivity instanceof RechargeActivity)
                            && !(topActivity instanceof AVChatActivity)
                            && !(topActivity instanceof FakeChatActivity)
                            && !MyApplication.getInstance().getExistRoom()) {
                        Intent intent = new Intent(context, FakeChatActivity.class);
                        intent.putExtra("fake_avchat_data", fakeAvchatInfo);
                        context.startActivity(intent);
                        // The next query waits the server's refresh_time plus 20 s, e.g.
                        // refresh_time 60 gives (60 + 20) * 1000 = 80000 ms.
                        myHandler.sendEmptyMessageDelayed(MESSAGE_WHAT_QUERY_FAKE_INFO, (fakeAvchatInfo.getRefresh_time() + 20) * 1000);
                    } else {
                        // Only the display is retried, reusing the cached info, until one of the
                        // blocking screens leaves the foreground and no room is active.
                        sendEmptyMessageDelayed(MESSAGE_WHAT_FAKE_AVCHAT_INFO, 1000 * 10l);
                    }
                    break;

                case MESSAGE_WHAT_QUERY_FAKE_INFO:
                    Log.w(TAG, "handleMessage: MESSAGE_WHAT_QUERY_FAKE_INFO");
                    // When this preference is false the chain of messages ends, since no further
                    // message is queued.
                    if (PreferenceManager.getInstance().getNeedQueryAvchatInfo()) {
                        queryFakeInfo();
                    }
                    break;
            }
        }
    }
}
