package com.pelvonor.chat.modules.chatroom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.View;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.pelvonor.chat.AppTestSupport;
import com.pelvonor.chat.MyApplication;
import com.pelvonor.chat.modules.dynamic.DynamicTest;
import com.pelvonor.chat.modules.chatroom.fragment.RoomCommunicateFragment;
import com.pelvonor.chat.modules.chatroom.widget.RoomMessageList;
import com.pelvonor.chat.modules.room.activities.BaseRoomActivity;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.pelvonor.chat.thridparty.LMQ.MqttReceiver;
import com.quezhao.huakui.R;

import org.eclipse.paho.android.service.MqttAndroidClient;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Room chat in a voice room: text, @user, fly-screen bullet, horn and its history, as the audience. */
@RunWith(RobolectricTestRunner.class)
public class RoomChatTest {
    @BeforeClass
    public static void servers() {
        AppTestSupport.server();
    }

    /** The user, past the splash screen, enters 阿杰's voice room 10002 from a room card. */
    static void enterRoom(long uid) {
        AppTestSupport.signIn(uid, "seed-token-" + uid, 2);
        MyApplication.flag = 0;
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        RoomController.getInstance().startVoiceRoom(from, "10002");
        Intent started = Shadows.shadowOf(from).getNextStartedActivity();
        Robolectric.buildActivity(BaseRoomActivity.class, started).setup();
        AppTestSupport.waitUntil(() -> RoomController.getInstance().isRoomIn() && messageList() != null);
        waitForRoomTopic();
    }

    /**
     * Waits for the MQTT client that the room subscribed with to connect, with no chat server fetch or
     * connection under way (the sign-in's fetch replaces the client and subscribes anew), and for its subscription to settle.
     */
    public static void waitForRoomTopic() {
        AppTestSupport.waitUntil(() -> {
            try {
                Field f = MqttReceiver.class.getDeclaredField("mqttAndroidClient");
                f.setAccessible(true);
                MqttAndroidClient client = (MqttAndroidClient) f.get(MqttReceiver.getInstance());
                return client != null && client.isConnected() && !receiverFlag("isGetChatServer") && !receiverFlag("isStartConnect");
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        });
        long end = System.currentTimeMillis() + 1000;
        AppTestSupport.waitUntil(() -> System.currentTimeMillis() > end);
    }

    private static boolean receiverFlag(String name) throws ReflectiveOperationException {
        Field f = MqttReceiver.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.getBoolean(MqttReceiver.getInstance());
    }

    static RoomMessageList messageList() {
        return RoomController.getInstance().getBaseRoomHelper() == null
                || RoomController.getInstance().getBaseRoomHelper().getARoomPresenter() == null ? null
                : RoomController.getInstance().getBaseRoomHelper().getARoomPresenter().getWidgetsHelper().getRoomMessageList();
    }

    /** Waits until the room's message list, scrolled through as a user would, shows the text. */
    static void chatShowsSoon(String text) {
        RecyclerView list = messageList().findViewById(R.id.messageListView);
        AppTestSupport.waitUntil(() -> {
            for (int i = list.getAdapter().getItemCount() - 1; i >= 0; i--) {
                list.scrollToPosition(i);
                Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                if (DynamicTest.findText(list, text) != null) {
                    return true;
                }
            }
            return false;
        });
    }

    /** Waits, letting the screen's clock run (frames, delayed scrolls), until the view shows the text. */
    static void showsSoon(View v, String text) {
        AppTestSupport.waitUntil(() -> {
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return DynamicTest.findText(v, text) != null;
        });
    }

    /** Opens the input window from the bottom bar, picks a mode and sends the text. */
    static Dialog send(int mode, String text) {
        messageList().findViewById(R.id.room_input).performClick();
        Dialog input = ShadowDialog.getLatestDialog();
        input.findViewById(mode).performClick();
        ((EditText) input.findViewById(R.id.editTextMessage)).setText(text);
        input.findViewById(R.id.buttonSendMessage).performClick();
        return input;
    }

    static long coins(long uid) throws Exception {
        return DynamicTest.api(uid, "user/info", "infos=coins").getLongValue("coins");
    }

    @Test
    public void textShowsInTheRoom() {
        enterRoom(10001);
        send(R.id.input_top_chat, "大家晚上好");
        chatShowsSoon("大家晚上好");
        send(R.id.input_top_chat, "歌&舞");
        chatShowsSoon("歌&舞");
    }

    /** The room's announcement (room/in's room_ann) opens its chat. */
    @Test
    public void announcementOpensTheChat() {
        enterRoom(10001);
        chatShowsSoon("系统公告: 欢迎来到直播间，请文明聊天，谨防诈骗");
    }

    /** 大熊's firework in the room pays 小雨, who is in it, a share of its worth, and her chat tells her how much. */
    @Test
    public void fireworkRewardsTheRoom() throws Exception {
        enterRoom(10001);
        long before = coins(10001);
        assertEquals("ok", DynamicTest.api(10007, "gift-log/create", "gift_id=4&to_uid=10002&roomid=10002&number=1").getString("status"));
        chatShowsSoon("大熊在房间绽放了一朵烟花，您获得了");
        Matcher won = Pattern.compile("您获得了(\\d+)金币奖励").matcher(((TextView) DynamicTest.findText(messageList(), "绽放了一朵烟花")).getText());
        assertTrue(won.find());
        assertTrue(Long.parseLong(won.group(1)) > 0);
        assertEquals(before + Long.parseLong(won.group(1)), coins(10001));
    }

    /** The user card's @ button opens the input with the name; the one named gets the @ mark. */
    @Test
    public void mentionReachesTheUser() throws Exception {
        enterRoom(10001);
        messageList().showInputWindow("10004", "老王", "");
        Dialog input = ShadowDialog.getLatestDialog();
        assertEquals("@老王 ", ((EditText) input.findViewById(R.id.editTextMessage)).getText().toString());
        ((EditText) input.findViewById(R.id.editTextMessage)).append("一起唱歌吗");
        input.findViewById(R.id.buttonSendMessage).performClick();
        chatShowsSoon("@老王 一起唱歌吗");
        assertEquals("ok", DynamicTest.api(10004, "room/send", "id=10002&to_uid=10001&content=hi").getString("status"));
        View mark = messageList().findViewById(R.id.iv_tip_at);
        AppTestSupport.waitUntil(() -> mark.isShown());
    }

    /** A paid 飞屏 line flies over the room, long enough to be read, and stays in its chat. */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void bulletCostsCoinsAndShows() throws Exception {
        enterRoom(10001);
        long before = coins(10001);
        View fly = RoomController.getInstance().getBaseRoomHelper().getARoomPresenter().getWidgetsHelper().getRoomFullFlyContainerView();
        // The room's clock runs through an animation at once: each layout of the window notes when the line came and went.
        long[] shown = new long[2];
        fly.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
            View line = DynamicTest.findText(fly, "飞屏来了");
            if (line != null && AppTestSupport.inWindow(line)) {
                shown[0] = shown[0] == 0 ? SystemClock.uptimeMillis() : shown[0];
            } else if (shown[0] != 0 && shown[1] == 0) {
                shown[1] = SystemClock.uptimeMillis();
            }
        });
        send(R.id.input_top_fly, "飞屏来了");
        AppTestSupport.waitUntil(() -> shown[1] != 0);
        assertTrue(shown[1] - shown[0] >= 3000);
        chatShowsSoon("飞屏来了");
        assertEquals(before - 10, coins(10001));
    }

    @Test
    public void bulletWithoutCoinsIsRefused() throws Exception {
        enterRoom(10000);
        send(R.id.input_top_fly, "没钱的飞屏");
        AppTestSupport.waitUntil(() -> "金币不足".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, coins(10000));
    }

    /** A horn costs coins, shows in the room and stays in the horn history under the horn tab. */
    @Test
    public void hornShowsAndStaysInHistory() throws Exception {
        enterRoom(10001);
        long before = coins(10001);
        send(R.id.input_top_horn, "全站喇叭");
        chatShowsSoon("全站喇叭");
        assertEquals(before - 50, coins(10001));
        messageList().findViewById(R.id.room_input).performClick();
        Dialog input = ShadowDialog.getLatestDialog();
        input.findViewById(R.id.input_top_horn).performClick();
        showsSoon(input.findViewById(R.id.fragment_container), "全站喇叭");
    }

    /**
     * 骑士大人 (a knight) and then 大熊 send horns from 糖糖's room while 老王 listens in 阿杰's: 大熊's horn shows his
     * plain line alone, and 老王's finger on it takes him, once he agrees, to 糖糖's room.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void hornFromTwoSendersInTurnLeadsToItsRoom() throws Exception {
        enterRoom(10004);
        View horn = RoomController.getInstance().getBaseRoomHelper().getActivity().findViewById(R.id.ll_room_horn);
        assertFalse(horn.isShown());
        assertEquals("ok", DynamicTest.api(20008, "room/send-speaker", "roomid=10003&content=" + java.net.URLEncoder.encode("骑士驾到", "UTF-8")).getString("status"));
        showsSoon(horn.findViewById(R.id.noble_layout), "骑士驾到");
        assertEquals("ok", DynamicTest.api(10007, "room/send-speaker", "roomid=10003&content=" + java.net.URLEncoder.encode("一起开黑", "UTF-8")).getString("status"));
        showsSoon(horn.findViewById(R.id.user_layout), "一起开黑");
        assertTrue(AppTestSupport.inWindow(horn.findViewById(R.id.chat_room_laba_content)));
        assertFalse(AppTestSupport.texts(horn).contains("骑士"));
        AppTestSupport.tap(horn.findViewById(R.id.chat_room_laba_bg));
        AppTestSupport.waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && DynamicTest.findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定需要进入该房间？") != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
        Activity room = RoomController.getInstance().getBaseRoomHelper().getActivity();
        Intent[] next = new Intent[1];
        AppTestSupport.waitUntil(() -> (next[0] = Shadows.shadowOf(room).getNextStartedActivity()) != null
                && next[0].getComponent() != null && next[0].getComponent().getClassName().equals(BaseRoomActivity.class.getName()));
        assertEquals("10003", RoomController.getInstance().getRoomManager().getRoomId());
    }

    /** The row of the room's message panel for a chat, bound as the list binds it, once the panel shows the chat. */
    private static View chatRow(String nickname) {
        for (Fragment f : ((BaseRoomActivity) RoomController.getInstance().getBaseRoomHelper().getActivity()).getSupportFragmentManager().getFragments()) {
            for (Fragment page : f instanceof RoomCommunicateFragment ? f.getChildFragmentManager().getFragments() : new java.util.ArrayList<Fragment>()) {
                RecyclerView list = page.getView() == null ? null : page.getView().findViewById(R.id.room_message_recyclerview);
                for (int i = 0; list != null && i < list.getAdapter().getItemCount(); i++) {
                    RecyclerView.ViewHolder row = list.getAdapter().createViewHolder(list, 0);
                    list.getAdapter().bindViewHolder(row, i);
                    if (nickname.equals(((android.widget.TextView) row.itemView.findViewById(R.id.name)).getText().toString())) {
                        return row.itemView;
                    }
                }
            }
        }
        return null;
    }

    /** 阿木 (30003) wrote to 徒弟一 (30006), who saw it in her chats and went to listen in the room: its message panel's 忽略未读 reads all her chats. */
    @Test
    public void ignoreUnreadReadsAllChats() throws Exception {
        assertEquals("ok", DynamicTest.api(30003, "coin/text", "to_uid=30006&content=hi").getString("status"));
        AppTestSupport.waitForText(com.tencent.qcloud.timchat.ConversationTest.openList(30006), "阿木");
        enterRoom(30006);
        messageList().findViewById(R.id.room_message).performClick();
        AppTestSupport.waitUntil(() -> chatRow("阿木") != null && chatRow("阿木").findViewById(R.id.unread_num).getVisibility() == View.VISIBLE);
        messageList().findViewById(R.id.fragment_ignore_unread).performClick();
        AppTestSupport.waitUntil(() -> chatRow("阿木").findViewById(R.id.unread_num).getVisibility() != View.VISIBLE);
        JSONArray rows = DynamicTest.api(30006, "user/info", "infos=chat_list&last_time=0").getJSONObject("chat_list").getJSONArray("list");
        assertEquals(0, rows.getJSONObject(0).getIntValue("unreads"));
    }
}
