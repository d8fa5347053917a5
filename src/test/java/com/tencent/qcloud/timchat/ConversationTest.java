/*
 * Robolectric tests of the app's message list and chat screen against a local API server and MQTT
 * broker reached through AppTestSupport. Seed users send messages over HTTP with api, as another
 * phone would, and the tests poll until the list, the tab badge, the chat screen or the server's
 * chat_list reflects the change. openList and pickOnRow share one setup: sign in, reset
 * MyApplication.flag, build MainActivity and click the message tab. openList also waits for the
 * MQTT client and the first sync, so later messages can only arrive over the broker. findText
 * locates rows by their text, and serverRow reads the server's record for one peer.
 */
package com.tencent.qcloud.timchat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.pelvonor.chat.AppTestSupport;
import com.pelvonor.chat.MyApplication;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.db.ChatRepository;
import com.pelvonor.chat.modules.main.MainActivity;
import com.pelvonor.chat.thridparty.LMQ.MqttReceiver;
import com.quezhao.huakui.R;
import com.tencent.qcloud.timchat.ui.ChatActivity;

import org.eclipse.paho.android.service.MqttAndroidClient;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

/** The conversation list: a message that crosses the broker is listed with its unread count; pin and delete. */
@RunWith(RobolectricTestRunner.class)
public class ConversationTest {
    @BeforeClass
    public static void servers() {
        // Runs once before any test, so the server exists before the first request that api or
        // openList makes through AppTestSupport.server().
        AppTestSupport.server();
    }

    /** A request to the API server as a seed user, the way another phone would send it. */
    public static JSONObject api(long uid, String path, String query) throws Exception {
        // The server reads _uid and token to pick the signed-in user; query is appended as is, so
        // callers URL-encode values themselves. Example: uid 10004 and path coin/text give domain
        // + coin/text?_uid=10004&token=seed-token-10004&to_uid=....
        URL url = new URL(AppTestSupport.server().domain() + path + "?_uid=" + uid + "&token=seed-token-" + uid + "&" + query);
        HttpURLConnection c = (HttpURLConnection) url.openConnection();
        // The whole body is read and parsed as one JSON object.
        try (InputStream in = c.getInputStream()) {
            return JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    /**
     * Depth-first search in child order for the first TextView whose text equals text exactly; it
     * returns null when none matches, so callers poll it or compare with null.
     */
    public static View findText(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = findText(((ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Signs in as uid, opens the main screen on the message tab and waits for the MQTT client to connect. */
    public static MainActivity openList(long uid) throws Exception {
        AppTestSupport.signIn(uid, "seed-token-" + uid, 1);
        MyApplication.flag = 0;
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.main_tab_message).performClick();
        // The receiver's client is private, so reflection is the only way to see which client is
        // connected and for whom.
        Field f = MqttReceiver.class.getDeclaredField("mqttAndroidClient");
        f.setAccessible(true);
        AppTestSupport.waitUntil(() -> {
            // time passes, so a failed attempt is retried as the receiver schedules it
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            try {
                MqttAndroidClient client = (MqttAndroidClient) f.get(MqttReceiver.getInstance());
                // The client id must carry this uid, as the server's chat_server_data makes it
                // (android_<uid>_<random>), so a client left from another sign-in does not count.
                return client != null && client.getClientId().startsWith("android_" + uid + "_") && client.isConnected();
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        });
        // the list's sync with the server is done, so what comes later comes over the broker
        AppTestSupport.waitUntil(() -> ChatRepository.getInstance().isLoadingData());
        // After the sync, one more wall-clock second must pass before the list is handed back.
        long end = System.currentTimeMillis() + 1000;
        AppTestSupport.waitUntil(() -> System.currentTimeMillis() > end);
        return main;
    }

    /** The count on the message tab's badge, 0 when it is hidden. */
    static int badgeCount(MainActivity main) {
        TextView badge = main.findViewById(R.id.main_msg_unread);
        // A hidden badge counts as zero; a visible one must hold a plain integer or parseInt
        // throws.
        return badge.getVisibility() == View.VISIBLE ? Integer.parseInt(badge.getText().toString()) : 0;
    }

    @Test
    public void messageCrossesBrokerIntoList() throws Exception {
        MainActivity main = openList(10002);
        // The badge may already count earlier unread messages, so each expected count is relative
        // to this value.
        int before = badgeCount(main);
        for (int i = 1; i <= 2; i++) {
            // nanoTime makes each text unique, so findText cannot match a message from an earlier
            // pass or run.
            String text = "晚上好 " + System.nanoTime();
            assertEquals("ok", api(10004, "coin/text", "to_uid=10002&content=" + URLEncoder.encode(text, "UTF-8")).getString("status"));
            AppTestSupport.waitUntil(() -> findText(main.getWindow().getDecorView(), text) != null);
            // With before = 3, the second pass (i = 2) waits for the badge to read 5.
            int count = before + i;
            // the badge counts each message, once the list has stored it
            AppTestSupport.waitUntil(() -> badgeCount(main) == count);
        }
        assertTrue(findText(main.getWindow().getDecorView(), "老王") != null);
    }

    @Test
    public void spinnerStopsWhenMessageTabOpensFirst() {
        AppTestSupport.signIn(10004, "seed-token-10004", 1);
        MyApplication.flag = 0;
        // a fresh start whose sys_config names the message tab first, as the splash leaves it
        PreferenceManager.getInstance().setFirstMenu(String.valueOf(MainActivity.TAB_MESSAGE));
        PreferenceManager.getInstance().setDisplayConfigIndexMenu(false);
        // Cleared first so that the wait below is met only once the repository sets the flag
        // itself, not by a value left by an earlier test.
        ChatRepository.getInstance().setLoadingData(false);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View spinner = main.findViewById(R.id.conversation_loading_layout);
        AppTestSupport.waitUntil(() -> ChatRepository.getInstance().isLoadingData());
        ShadowLooper.idleMainLooper(); // the load-finish broadcast
        assertEquals(View.GONE, spinner.getVisibility());
    }

    /** Signs in as uid after peer wrote to uid, opens the list and long-clicks the peer's row, then picks a menu entry. */
    static MainActivity pickOnRow(long uid, long peer, String peerName, int entry) throws Exception {
        // The peer's message goes out before sign-in, so the conversation already exists on the
        // server when the list loads.
        api(peer, "coin/text", "to_uid=" + uid + "&content=hello");
        AppTestSupport.signIn(uid, "seed-token-" + uid, 1);
        MyApplication.flag = 0;
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.main_tab_message).performClick();
        AppTestSupport.waitUntil(() -> findText(main.getWindow().getDecorView(), peerName) != null);
        View row = findText(main.getWindow().getDecorView(), peerName);
        // Climbs from the matched TextView to the RecyclerView's direct child, the whole row,
        // which receives the long-click.
        while (!(row.getParent() instanceof android.support.v7.widget.RecyclerView)) {
            row = (View) row.getParent();
        }
        row.performLongClick();
        // The long-click must have opened a dialog; the entry is matched by the resolved text of
        // its string resource.
        findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), main.getString(entry)).performClick();
        return main;
    }

    static JSONObject serverRow(long uid, long peer) throws Exception {
        // Reads the whole chat list from last_time=0 and returns the first entry whose uid is
        // peer, or null when there is none.
        for (Object o : api(uid, "user/info", "infos=chat_list&last_time=0").getJSONObject("chat_list").getJSONArray("list")) {
            if (((JSONObject) o).getLongValue("uid") == peer) {
                return (JSONObject) o;
            }
        }
        return null;
    }

    @Test
    public void pinConversation() throws Exception {
        pickOnRow(10006, 10005, "Lily", R.string.conversation_top);
        AppTestSupport.waitUntil(() -> {
            try {
                // A missing row throws a NullPointerException here, which is rethrown wrapped like
                // a failed request.
                return serverRow(10006, 10005).getIntValue("sort") == 1;
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
    }

    @Test
    public void deleteConversation() throws Exception {
        // Deleting must remove the row from the list and the conversation from the server's
        // chat_list.
        MainActivity main = pickOnRow(10007, 10005, "Lily", R.string.conversation_del);
        AppTestSupport.waitUntil(() -> findText(main.getWindow().getDecorView(), "Lily") == null);
        assertEquals(null, serverRow(10007, 10005));
    }

    @Test
    public void rowOpensChatWhichReadsIt() throws Exception {
        api(10005, "coin/text", "to_uid=10008&content=" + URLEncoder.encode("周末有空吗", "UTF-8"));
        AppTestSupport.signIn(10008, "seed-token-10008", 2);
        MyApplication.flag = 0;
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.main_tab_message).performClick();
        AppTestSupport.waitForText(main, "周末有空吗");
        AppTestSupport.waitForText(main, "请文明聊天，谨防诈骗");
        // Before the chat opens, the server counts exactly one unread message from 10005.
        assertEquals(1, serverRow(10008, 10005).getIntValue("unreads"));
        int before = badgeCount(main);
        View row = findText(main.getWindow().getDecorView(), "周末有空吗");
        while (!(row.getParent() instanceof android.support.v7.widget.RecyclerView)) {
            row = (View) row.getParent();
        }
        row.performClick();
        // The row click must start an activity whose identify extra is the peer's uid as a string.
        android.content.Intent open = AppTestSupport.waitForStarted(main);
        assertEquals("10005", open.getStringExtra("identify"));
        // Robolectric does not launch the started activity, so it is built here from the captured
        // intent.
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, open).setup().get();
        AppTestSupport.waitForText(chat, "周末有空吗");
        // Opening the chat must clear the server's unread count for this peer; it is polled until
        // zero.
        AppTestSupport.waitUntil(() -> {
            try {
                return serverRow(10008, 10005).getIntValue("unreads") == 0;
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        // the badge and the row in the list behind no longer count it
        AppTestSupport.waitUntil(() -> badgeCount(main) == before - 1);
        AppTestSupport.waitUntil(() -> {
            // The row is found again on each poll, since the list may rebind its views; its
            // unread_num view must stop being VISIBLE.
            View shown = findText(main.getWindow().getDecorView(), "周末有空吗");
            while (!(shown.getParent() instanceof android.support.v7.widget.RecyclerView)) {
                shown = (View) shown.getParent();
            }
            return shown.findViewById(R.id.unread_num).getVisibility() != View.VISIBLE;
        });
    }

    /** 阿草 (30002) invites 阿水 (30004), a member of her fan club: 阿水's row shows the invitation with its names filled in. */
    @Test
    public void clubInvitationRowReadsFilledIn() throws Exception {
        // The inviter sends the invitation over HTTP before the invitee signs in.
        assertEquals("ok", api(30002, "room/invite-club-user", "uid=30004").getString("status"));
        AppTestSupport.signIn(30004, "seed-token-30004", 2);
        MyApplication.flag = 0;
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.main_tab_message).performClick();
        AppTestSupport.waitForText(main, "真爱团团长阿草邀请你来TA的直播间：进入直播间");
    }

    @Test
    public void peerTypingShows() throws Exception {
        // The list is opened first so the MQTT client is connected before the typing event that
        // 10007 sends through user/send.
        openList(10003);
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class,
                new android.content.Intent(app(), ChatActivity.class).putExtra("identify", "10007")).setup().get();
        // The indicator must start hidden, so the later wait shows that the event made it visible.
        assertEquals(View.GONE, chat.findViewById(R.id.chat_typing).getVisibility());
        api(10007, "user/send", "to_uid=10003&type=typing&content=");
        AppTestSupport.waitUntil(() -> chat.findViewById(R.id.chat_typing).getVisibility() == View.VISIBLE);
    }

    static android.content.Context app() {
        // The Robolectric application context, used here to build the intent that opens
        // ChatActivity.
        return org.robolectric.RuntimeEnvironment.getApplication();
    }
}
