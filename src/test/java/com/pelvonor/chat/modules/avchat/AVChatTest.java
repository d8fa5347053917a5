/*
 * Exercises paid video calls against the server. ring() has 10002 call 10001, waits for the app to
 * start the call screen and builds it from that Intent. The tests answer, hang up on or refuse the
 * call, then poll the coin endpoints until their status or err_code reflects the new call state.
 * placeAndCancelVideoCall takes the caller's side from the chat screen instead.
 */
package com.pelvonor.chat.modules.avchat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.pelvonor.chat.AppTestSupport;
import com.pelvonor.chat.MyApplication;
import com.pelvonor.chat.modules.avchat.activity.AVChatActivity;
import com.quezhao.huakui.R;
import com.tencent.qcloud.timchat.ConversationTest;
import com.tencent.qcloud.timchat.ui.ChatActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;


/** Paid 1:1 calls: place and cancel from the chat screen; an incoming call accepted (each minute paid) or refused. */
@RunWith(RobolectricTestRunner.class)
public class AVChatTest {
    @BeforeClass
    public static void servers() {
        AppTestSupport.server();
    }

    /**
     * Delegates to ConversationTest.api and returns the server's JSON reply for the uid, path and
     * query.
     */
    static JSONObject api(long uid, String path, String query) throws Exception {
        return ConversationTest.api(uid, path, query);
    }

    /** Signed in as 10001 with the chat server connected, takes a video call from 10002 and returns its screen. */
    static AVChatActivity ring() throws Exception {
        ConversationTest.openList(10001);
        assertEquals("ok", api(10002, "coin/chat-to", "to_uid=10001&chat_type=video").getString("status"));
        Intent[] call = new Intent[1];
        // The call screen is started outside any built activity, so the application's shadow is
        // polled. The one-element array lets the lambda keep the Intent it found.
        AppTestSupport.waitUntil(() -> (call[0] = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return Robolectric.buildActivity(AVChatActivity.class, call[0]).setup().get();
    }

    @Test
    public void acceptedCallChargesEachMinuteThenHangUp() throws Exception {
        AVChatActivity screen = ring();
        screen.findViewById(R.id.receive).performClick();
        // The balance is read before chat-in is first accepted. The assert below expects exactly
        // one minute's charge between the two reads, so 1000 coins would have to become 900.
        long coins = api(10002, "user/info", "infos=coins").getLongValue("coins");
        AppTestSupport.waitUntil(() -> {
            try {
                // Polls until the server accepts chat-in. The lambda cannot throw checked
                // exceptions, so failures are rethrown unchecked.
                return "ok".equals(api(10002, "coin/chat-in", "to_uid=10001&chat_type=video").getString("status"));
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        assertEquals(coins - 100, api(10002, "user/info", "infos=coins").getLongValue("coins"));
        screen.findViewById(R.id.avchat_video_logout).performClick();
        AppTestSupport.waitUntil(() -> {
            try {
                // After the hang-up, chat-in answers no_chat, which shows the call has ended on
                // the server.
                return "no_chat".equals(api(10002, "coin/chat-in", "to_uid=10001&chat_type=video").getString("err_code"));
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
    }

    @Test
    public void calleeSeesWhatItEarns() throws Exception {
        AVChatActivity screen = ring();
        // 10001's video price is 100 coins a minute, of which it earns text_money_rate (50) percent
        AppTestSupport.waitForText(screen, "增加50积分/分钟");
        AppTestSupport.waitForText(screen, "上海 25岁"); // the caller's city and age
        // Refuses the ringing call, as refusedCallEnds does, and that test checks that the server
        // then reports no_chat.
        screen.findViewById(R.id.refuse).performClick();
    }

    @Test
    public void refusedCallEnds() throws Exception {
        AVChatActivity screen = ring();
        screen.findViewById(R.id.refuse).performClick();
        // Checked right after the click, so the refusal must close the screen at once.
        assertTrue(screen.isFinishing());
        AppTestSupport.waitUntil(() -> {
            try {
                // The caller's chat-cancel answers no_chat once the refusal has ended the call on
                // the server.
                return "no_chat".equals(api(10002, "coin/chat-cancel", "to_uid=10001&chat_type=video").getString("err_code"));
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
    }

    @Test
    public void placeAndCancelVideoCall() throws Exception {
        AppTestSupport.signIn(10002, "seed-token-10002", 1);
        MyApplication.flag = 0;
        Intent open = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class).putExtra("identify", "10001");
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, open).setup().get();
        chat.findViewById(R.id.chat_video_call).performClick();
        // The click must start AVChatActivity. This is checked by class name before the screen is
        // built.
        Intent call = AppTestSupport.waitForStarted(chat);
        assertEquals(AVChatActivity.class.getName(), call.getComponent().getClassName());
        AVChatActivity screen = Robolectric.buildActivity(AVChatActivity.class, call).setup().get();
        // the callee is rung: a second call to it is refused as busy
        assertEquals("busy", api(10004, "coin/chat-to", "to_uid=10001&chat_type=voice").getString("err_code"));
        screen.findViewById(R.id.refuse).performClick();
        assertTrue(screen.isFinishing());
        AppTestSupport.waitUntil(() -> {
            try {
                JSONArray list = api(10002, "user/info", "infos=msg_list&all=1&uid=10001").getJSONObject("msg_list").getJSONArray("list");
                // The empty check comes first so that list.size() - 1 is never -1. Only the newest
                // entry of the conversation has to read cancel.
                return !list.isEmpty() && "cancel".equals(list.getJSONObject(list.size() - 1).getJSONObject("data").getString("status"));
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        assertEquals("ok", api(10004, "coin/chat-to", "to_uid=10001&chat_type=voice").getString("status"));
        // Cancels 10004's call so that 10001 is left with no open call.
        api(10004, "coin/chat-cancel", "to_uid=10001&chat_type=voice");
    }
}
