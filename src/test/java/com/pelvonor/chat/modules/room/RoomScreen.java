package com.pelvonor.chat.modules.room;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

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
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

/** The room screen that the room tests open: the servers, entering and leaving a room, and what it shows. */
abstract class RoomScreen {
    BaseRoomActivity room;
    ActivityController<BaseRoomActivity> controller;

    /** The test runner's own handler: the app's (set by a started BaseActivity) would end the whole test JVM. */
    private static Thread.UncaughtExceptionHandler runnerHandler;

    @BeforeClass
    public static void servers() {
        AppTestSupport.server();
        runnerHandler = Thread.getDefaultUncaughtExceptionHandler();
    }

    /**
     * Leaves whatever room a test left open, the way the room's exit does, once the room's chat connection has settled:
     * a connect still under way when the test ends never hears back (its service binding goes with the test's
     * application), and the app would wait on it in the next test.
     */
    @After
    public void leave() {
        if (controller != null) {
            com.pelvonor.chat.modules.chatroom.RoomChatTest.waitForRoomTopic();
        }
        BaseRoomHelper helper = RoomController.getInstance().getBaseRoomHelper();
        if (helper != null && !RoomController.getInstance().isClose()) {
            RoomController.getInstance().logoutBeforeRoom();
            helper.onClose();
        }
        if (controller != null) {
            // The room screen goes away as a finished activity does, leaving the app's activity list.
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

    /** Signs in as uid and opens room roomId from a room card (null: the own voice room); waits until the room is in. */
    BaseRoomActivity enter(long uid, String roomId) {
        AppTestSupport.signIn(uid, "seed-token-" + uid, 1);
        return open(from -> {
            if (roomId == null) {
                RoomController.getInstance().startVoiceRoom(from);
            } else {
                RoomController.getInstance().startVoiceRoom(from, roomId);
            }
        });
    }

    /** Opens the room screen the way opener starts it from another screen; waits until the room is in. */
    BaseRoomActivity open(Consumer<Activity> opener) {
        MyApplication.flag = 0;
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        UserHelper.getInstance().getUserInfo();
        AppTestSupport.waitUntil(() -> UserHelper.getInstance().getUser() != null
                && UserHelper.getInstance().getUser().getUid() == PreferenceManager.getInstance().getUserId());
        opener.accept(from);
        Intent started = Shadows.shadowOf(from).getNextStartedActivity();
        assertEquals(BaseRoomActivity.class.getName(), started.getComponent().getClassName());
        controller = Robolectric.buildActivity(BaseRoomActivity.class, started).setup();
        room = controller.get();
        Thread.setDefaultUncaughtExceptionHandler(runnerHandler);
        AppTestSupport.waitUntil(() -> RoomController.getInstance().isRoomIn()
                && RoomController.getInstance().getRoomManager().getRoomStateInfo() != null
                && RoomController.getInstance().getRoomManager().getRoomId().equals(
                        String.valueOf(RoomController.getInstance().getRoomManager().getRoomStateInfo().getId())));
        return room;
    }

    /** Whether the room shows the text, letting the room's timed animations run meanwhile. */
    boolean shows(String text) {
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        return DynamicTest.findText(room.getWindow().getDecorView(), text) != null;
    }

    /** The shown view of the id on the room screen (the live and the voice room both hold their own). */
    View shown(int id) {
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

    /** Lets the room run for ms, as a user who waits a moment. */
    static void pause(long ms) {
        long end = System.currentTimeMillis() + ms;
        AppTestSupport.waitUntil(() -> System.currentTimeMillis() > end);
    }

    static long field(long uid, String name) throws Exception {
        return DynamicTest.api(uid, "user/info", "uid=" + uid + "&infos=" + name).getLongValue(name);
    }

    static int bagCount(long uid, String giftId) throws Exception {
        JSONArray bag = DynamicTest.api(uid, "user/info", "infos=bag_item_list").getJSONArray("bag_item_list");
        for (int i = 0; bag != null && i < bag.size(); i++) {
            if (giftId.equals(bag.getJSONObject(i).getString("type_id"))) {
                return bag.getJSONObject(i).getIntValue("number");
            }
        }
        return 0;
    }

    /** Opens the gift panel from the bottom bar. */
    Dialog giftPanel() {
        shown(R.id.room_gift).performClick();
        AppTestSupport.waitUntil(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.gift_gift_viewpager) != null);
        return ShadowDialog.getLatestDialog();
    }

    /** Picks (taps) the item named name on the panel's tab tabId and sends it. */
    static void send(Dialog panel, int tabId, String name) {
        panel.findViewById(tabId).performClick();
        ViewPager pager = panel.findViewById(R.id.gift_gift_viewpager);
        View[] page = new View[1];
        AppTestSupport.waitUntil(() -> (page[0] = ((FragmentStatePagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem()).getView()) != null
                && DynamicTest.findText(page[0], name) != null);
        tap(page[0], name);
        page[0].findViewById(R.id.button_send_gift).performClick();
    }

    /** Taps the panel page's cell named name: the cells take taps (a touch down and up on the grid), not clicks. */
    static void tap(View page, String name) {
        View cell = DynamicTest.findText(page, name);
        while (!(cell.getParent() instanceof RecyclerView)) {
            cell = (View) cell.getParent();
        }
        float x = cell.getLeft() + cell.getWidth() / 2f;
        float y = cell.getTop() + cell.getHeight() / 2f;
        ((View) cell.getParent()).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        ((View) cell.getParent()).dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, x, y, 0));
    }
}
