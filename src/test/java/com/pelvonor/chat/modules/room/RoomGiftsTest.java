package com.pelvonor.chat.modules.room;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;

import com.pelvonor.chat.AppTestSupport;
import com.pelvonor.chat.MyApplication;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.UserHelper;
import com.pelvonor.chat.modules.dynamic.DynamicTest;
import com.pelvonor.chat.modules.room.Helper.BaseRoomHelper;
import com.pelvonor.chat.modules.room.activities.BaseRoomActivity;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.quezhao.huakui.R;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** Gifts sent in a room (store, bag, egg), their effect in the room, and the closed seats of the mic list. */
@RunWith(RobolectricTestRunner.class)
public class RoomGiftsTest {
    private BaseRoomActivity room;
    private ActivityController<BaseRoomActivity> controller;

    /** The test runner's own handler: the app's (set by a started BaseActivity) would end the whole test JVM. */
    private static Thread.UncaughtExceptionHandler runnerHandler;

    @BeforeClass
    public static void servers() {
        AppTestSupport.server();
        runnerHandler = Thread.getDefaultUncaughtExceptionHandler();
    }

    @After
    public void leave() {
        BaseRoomHelper helper = RoomController.getInstance().getBaseRoomHelper();
        if (helper != null && !RoomController.getInstance().isClose()) {
            RoomController.getInstance().logoutBeforeRoom();
            helper.onClose();
        }
        if (controller != null) {
            room.finish();
            controller.pause().stop().destroy();
        }
        RoomController.getInstance().setRoomIn(false);
        if (helper != null) {
            helper.setActivity(null);
        }
        Thread.setDefaultUncaughtExceptionHandler(runnerHandler);
        MyApplication.flag = -1;
    }

    /** Signs in as uid and opens room roomId from a room card; waits until the room is in. */
    private void enter(long uid, String roomId) {
        AppTestSupport.signIn(uid, "seed-token-" + uid, 1);
        MyApplication.flag = 0;
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        UserHelper.getInstance().getUserInfo();
        AppTestSupport.waitUntil(() -> UserHelper.getInstance().getUser() != null
                && UserHelper.getInstance().getUser().getUid() == PreferenceManager.getInstance().getUserId());
        RoomController.getInstance().startVoiceRoom(from, roomId);
        Intent started = Shadows.shadowOf(from).getNextStartedActivity();
        controller = Robolectric.buildActivity(BaseRoomActivity.class, started).setup();
        room = controller.get();
        Thread.setDefaultUncaughtExceptionHandler(runnerHandler);
        AppTestSupport.waitUntil(() -> RoomController.getInstance().isRoomIn()
                && RoomController.getInstance().getRoomManager().getRoomStateInfo() != null
                && RoomController.getInstance().getRoomManager().getRoomId().equals(
                        String.valueOf(RoomController.getInstance().getRoomManager().getRoomStateInfo().getId())));
    }

    /** Whether the room shows the text, letting the room's timed animations run meanwhile. */
    private boolean shows(String text) {
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        return DynamicTest.findText(room.getWindow().getDecorView(), text) != null;
    }

    private static long field(long uid, String name) throws Exception {
        return DynamicTest.api(uid, "user/info", "uid=" + uid + "&infos=" + name).getLongValue(name);
    }

    /** The shown view of the id on the room screen (the live and the voice room both hold their own). */
    private View shown(int id) {
        return shownIn(room.getWindow().getDecorView(), id);
    }

    static View shownIn(View v, int id) {
        if (v.getId() == id && v.isShown()) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = shownIn(((ViewGroup) v).getChildAt(i), id);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Opens the gift panel from the bottom bar, picks the item named name on the tab tabId and sends it. */
    private Dialog send(int tabId, String name) {
        shown(R.id.room_gift).performClick();
        AppTestSupport.waitUntil(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.gift_gift_viewpager) != null);
        Dialog panel = ShadowDialog.getLatestDialog();
        panel.findViewById(tabId).performClick();
        ViewPager pager = panel.findViewById(R.id.gift_gift_viewpager);
        View[] page = new View[1];
        AppTestSupport.waitUntil(() -> (page[0] = ((FragmentStatePagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem()).getView()) != null
                && DynamicTest.findText(page[0], name) != null);
        DynamicTest.findText(page[0], name).performClick();
        page[0].findViewById(R.id.button_send_gift).performClick();
        return panel;
    }

    private static void pause(long ms) {
        long end = System.currentTimeMillis() + ms;
        AppTestSupport.waitUntil(() -> System.currentTimeMillis() > end);
    }

    /** The sent gift takes its price and shows in the room's message list. */
    @Test
    public void sentGiftShowsInTheRoom() throws Exception {
        enter(10004, "10003");
        long coins = field(10004, "coins");
        send(R.id.gift_layout_radio_gift, "玫瑰");
        AppTestSupport.waitUntil(() -> shows("玫瑰"));
        assertEquals(coins - 10, field(10004, "coins"));
    }

    /** Another viewer's gift arrives over MQTT (room_gift_msg) and shows in the list. */
    @Test
    public void othersGiftArrivesOverMqtt() throws Exception {
        enter(10004, "10001");
        pause(2000);
        assertEquals("ok", DynamicTest.api(10007, "gift-log/create", "gift_id=1&to_uid=10001&roomid=10001&number=1").getString("status"));
        AppTestSupport.waitUntil(() -> shows("玫瑰"));
    }

    @Test
    public void tooFewCoinsOpensTheRechargeDialog() throws Exception {
        enter(10000, "10003");
        send(R.id.gift_layout_radio_gift, "玫瑰");
        AppTestSupport.waitUntil(() -> ShadowDialog.getShownDialogs().stream().anyMatch(d -> d.isShowing()
                && d.findViewById(R.id.tv_no_money) != null
                && "金币不足，请先充值".equals(((TextView) d.findViewById(R.id.tv_no_money)).getText().toString())));
        assertEquals(0, field(10000, "coins"));
    }

    /** A gift from the bag costs no coins and takes one from the bag. */
    @Test
    public void sendGiftFromTheBag() throws Exception {
        enter(10004, "10006");
        long coins = field(10004, "coins");
        int before = bagCount(10004, "1");
        send(R.id.gift_layout_radio_bag, "玫瑰");
        AppTestSupport.waitUntil(() -> shows("玫瑰"));
        assertEquals(before - 1, bagCount(10004, "1"));
        assertEquals(coins, field(10004, "coins"));
    }

    private static int bagCount(long uid, String giftId) throws Exception {
        JSONArray bag = DynamicTest.api(uid, "user/info", "infos=bag_item_list").getJSONArray("bag_item_list");
        for (int i = 0; bag != null && i < bag.size(); i++) {
            if (giftId.equals(bag.getJSONObject(i).getString("type_id"))) {
                return bag.getJSONObject(i).getIntValue("number");
            }
        }
        return 0;
    }

    @Test
    public void sendAnEgg() throws Exception {
        enter(10004, "10001");
        long coins = field(10004, "coins");
        send(R.id.gift_layout_radio_egg, "金蛋");
        AppTestSupport.waitUntil(() -> {
            try {
                return field(10004, "coins") == coins - 20;
            } catch (Exception e) {
                return false;
            }
        });
    }

    /** A seat the owner closed stays closed in the mic list, and taking it is refused. */
    @Test
    public void closedSeatStaysClosed() throws Exception {
        enter(10004, "10008");
        assertEquals("ok", DynamicTest.api(10008, "room/close-seat", "id=10008&seat=5").getString("status"));
        JSONArray seats = DynamicTest.api(10004, "room/talk-user-list", "id=10008").getJSONObject("data").getJSONArray("seat_list_data");
        assertEquals(1, seats.getJSONObject(4).getIntValue("close"));
        assertEquals("seat_closed", DynamicTest.api(10004, "room/start-talk", "id=10008&seat=5").getString("err_code"));
        assertEquals("ok", DynamicTest.api(10008, "room/open-seat", "id=10008&seat=5").getString("status"));
    }
}
