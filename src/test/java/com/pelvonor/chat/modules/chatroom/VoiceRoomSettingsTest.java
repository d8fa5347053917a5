/*
 * Robolectric tests that drive the owner's and a listener's screens in a voice room and check each
 * result against the server through DynamicTest.api, whose first argument is the uid the call is
 * made as. Each test goes through enterRoom, which signs in, starts the room from a bare activity,
 * builds BaseRoomActivity from the captured intent and waits until the room state has loaded
 * before returning the top bar. Controls are then driven by tapping them and filling the latest
 * dialog (enter) or by retapping a seat until its menu shows an entry (menuOffers). All tests
 * share one server, so several first undo state that others may leave, such as a room password or
 * a topic, or pass the password 1234 that an earlier lock sets.
 */
package com.pelvonor.chat.modules.chatroom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;

import java.time.Duration;

import com.pelvonor.chat.AppTestSupport;
import com.pelvonor.chat.MyApplication;
import com.pelvonor.chat.modules.chatroom.widget.VoiceRoomTopView;
import com.pelvonor.chat.modules.dynamic.DynamicTest;
import com.pelvonor.chat.modules.room.Helper.VoiceWidgetsHelper;
import com.pelvonor.chat.modules.room.activities.BaseRoomActivity;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.quezhao.huakui.R;
import com.tencent.qcloud.timchat.ui.ChatBackgroundActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The owner's settings in her own voice room: 安安 (10008) locks and renames room 10008 from its top bar. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class VoiceRoomSettingsTest {
    @BeforeClass
    public static void servers() {
        // Runs once for the class; every test below talks to this same server, so server-side
        // changes outlive the test that made them.
        AppTestSupport.server();
    }

    private static VoiceRoomTopView enterOwnRoom() {
        // The default owner is uid 10008, entering her own room.
        return enterOwnRoom(10008);
    }

    private static VoiceRoomTopView enterOwnRoom(long uid) {
        // An owner's room id equals her uid here, so entering your own room passes the uid twice.
        return enterRoom(uid, uid);
    }

    /** Signs in as uid and enters voice room roomId from a room card; the room's top bar. */
    private static VoiceRoomTopView enterRoom(long uid, long roomId) {
        AppTestSupport.signIn(uid, "seed-token-" + uid, 2);
        MyApplication.flag = 0;
        // A throwaway activity serves as the launcher: Robolectric records the intent that
        // startVoiceRoom fires from it instead of launching anything.
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        RoomController.getInstance().startVoiceRoom(from, String.valueOf(roomId));
        // Null if startVoiceRoom started nothing, in which case the build on the next line fails
        // at once.
        Intent started = Shadows.shadowOf(from).getNextStartedActivity();
        // Building with the captured intent hands its extras, such as the room id, to the room
        // activity.
        Robolectric.buildActivity(BaseRoomActivity.class, started).setup();
        // The presenter is created asynchronously; without this wait the cast and getWidgetsHelper
        // call below could run on null.
        AppTestSupport.waitUntil(() -> RoomController.getInstance().isRoomIn() && RoomController.getInstance().getBaseRoomHelper().getARoomPresenter() != null);
        RoomChatTest.waitForRoomTopic();
        // The cast holds only because a voice room was started; other room kinds use another
        // widgets helper.
        return ((VoiceWidgetsHelper) RoomController.getInstance().getBaseRoomHelper().getARoomPresenter().getWidgetsHelper()).getVoiceRoomTopView();
    }

    /** Types into the edit dialog that the tapped control opened and confirms. */
    private static void enter(String text) {
        // Relies on the tap just before having opened a dialog; otherwise this is an older dialog
        // or null and the lookups below fail.
        Dialog edit = ShadowDialog.getLatestDialog();
        ((EditText) edit.findViewById(R.id.dialog_voice_room_edit)).setText(text);
        edit.findViewById(R.id.dialog_voice_room_comfirm).performClick();
    }

    @Test
    public void lockNeedsPasswordToEnter() throws Exception {
        VoiceRoomTopView top = enterOwnRoom();
        AppTestSupport.tap(top.findViewById(R.id.imageButton_lock));
        // This password stays on the server and is what ownerInvitesFromTheSeatMenu later passes
        // to enter.
        enter("1234");
        AppTestSupport.waitUntil(() -> "房间已上锁".equals(ShadowToast.getTextOfLatestToast()));
        // A second user is refused with err_code need_password, and the next call shows the same
        // password lets him in.
        assertEquals("need_password", DynamicTest.api(10004, "room/in", "id=10008").getString("err_code"));
        assertEquals("ok", DynamicTest.api(10004, "room/in", "id=10008&password=1234").getString("status"));
    }

    @Test
    public void renameRoom() throws Exception {
        VoiceRoomTopView top = enterOwnRoom();
        AppTestSupport.tap(top.findViewById(R.id.image_room_name));
        // Renaming offers no lock controls.
        Dialog edit = ShadowDialog.getLatestDialog();
        assertFalse(edit.findViewById(R.id.dialog_voice_room_change_password).isShown() || edit.findViewById(R.id.dialog_voice_room_set_room_unlock).isShown());
        enter("安安的新电台");
        // waitUntil takes a lambda that cannot throw checked exceptions, so the api call's
        // exception is rethrown unchecked and ends the wait with an error.
        AppTestSupport.waitUntil(() -> {
            try {
                return "安安的新电台".equals(DynamicTest.api(10001, "user/info", "infos=room_title&uid=10008").getString("room_title"));
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        // A title with an ampersand is kept whole.
        AppTestSupport.tap(top.findViewById(R.id.image_room_name));
        // The wait compares the whole title, so a title cut at the ampersand never matches and the
        // wait fails.
        enter("安安&小雨");
        AppTestSupport.waitUntil(() -> {
            try {
                return "安安&小雨".equals(DynamicTest.api(10001, "user/info", "infos=room_title&uid=10008").getString("room_title"));
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
    }

    /** 安安 (from her app) gives her room a new topic and title, then locks and unlocks it: 老王, listening there, sees each change. */
    @Test
    public void listenerSeesTheOwnersChanges() throws Exception {
        // Clears any lock set by lockNeedsPasswordToEnter so user 10004 can enter without a
        // password; the result is not checked.
        DynamicTest.api(10008, "room/remove-password", "id=10008");
        // The value is URL-encoded because it goes into the query string handed to api, where raw
        // non-ASCII text would not survive.
        DynamicTest.api(10008, "user/set", "key=room_notice&value=" + java.net.URLEncoder.encode("欢迎来听", "UTF-8"));
        // User 10004 enters room 10008 as a listener; every change below is made through the API
        // as the owner while he stays on this screen.
        VoiceRoomTopView top = enterRoom(10004, 10008);
        View seats = ((VoiceWidgetsHelper) RoomController.getInstance().getBaseRoomHelper().getARoomPresenter().getWidgetsHelper()).getVoiceRoomSeatView();
        RoomChatTest.showsSoon(seats, "欢迎来听");
        DynamicTest.api(10008, "user/set", "key=room_notice&value=" + java.net.URLEncoder.encode("今晚聊电影", "UTF-8"));
        RoomChatTest.showsSoon(seats, "今晚聊电影");
        DynamicTest.api(10008, "user/set", "key=room_title&value=" + java.net.URLEncoder.encode("安安的周末电台", "UTF-8"));
        RoomChatTest.showsSoon(top, "安安的周末电台");
        assertEquals("ok", DynamicTest.api(10008, "room/set-password", "id=10008&password=5678").getString("status"));
        // Polled because the listener's room state only changes once the app learns of the lock;
        // room_lock reads "1" while locked and "0" once open.
        AppTestSupport.waitUntil(() -> "1".equals(RoomController.getInstance().getRoomManager().getRoomStateInfo().getRoom_lock()));
        assertEquals("ok", DynamicTest.api(10008, "room/remove-password", "id=10008").getString("status"));
        AppTestSupport.waitUntil(() -> "0".equals(RoomController.getInstance().getRoomManager().getRoomStateInfo().getRoom_lock()));
        // The top bar's lock icon opens with it.
        android.widget.ImageView lock = top.findViewById(R.id.imageButton_lock);
        // getCreatedFromResId tells which resource the drawable was inflated from, proving the
        // icon, not only the state, switched.
        assertEquals(R.drawable.icon_yyl_suo_open, Shadows.shadowOf(lock.getDrawable()).getCreatedFromResId());
    }

    /** 安安's room has no topic when 老王 comes in; the topic that she then sets (from her app) shows on his screen. */
    @Test
    public void listenerSeesATopicSetAfterHeCameIn() throws Exception {
        DynamicTest.api(10008, "room/remove-password", "id=10008");
        // An empty value clears the topic so the room starts with none.
        DynamicTest.api(10008, "user/set", "key=room_notice&value=");
        enterRoom(10004, 10008);
        View seats = ((VoiceWidgetsHelper) RoomController.getInstance().getBaseRoomHelper().getARoomPresenter().getWidgetsHelper()).getVoiceRoomSeatView();
        DynamicTest.api(10008, "user/set", "key=room_notice&value=" + java.net.URLEncoder.encode("今晚聊电影", "UTF-8"));
        RoomChatTest.showsSoon(seats, "今晚聊电影");
    }

    /** Taps the seat until its menu offers the entry, letting the clock run (frames, double-tap guard). */
    private static View menuOffers(View seat, String entry) {
        // A one-slot array lets the lambda hand back the entry it found, since captured locals
        // must be effectively final.
        View[] found = new View[1];
        AppTestSupport.waitUntil(() -> {
            // The idle second lets pending frames run and outlasts the seat's double-tap guard, so
            // each retry registers as a fresh tap.
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            AppTestSupport.tap(seat);
            // A short idle gives the menu dialog time to show before it is looked up.
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Dialog menu = ShadowDialog.getLatestDialog();
            // The assignment inside the condition stores the match; a missing menu or entry
            // returns false and the tap is retried.
            return menu != null && (found[0] = DynamicTest.findText(menu.getWindow().getDecorView(), entry)) != null;
        });
        return found[0];
    }

    /** With 小雨 and 大熊 seated, the owner taps an empty seat and closes it from the menu; the seat then offers to reopen. */
    @Test
    public void ownerClosesSeat() throws Exception {
        enterOwnRoom();
        // Seats 1 and 2 are taken through the API, so seat3 tapped below is the first empty one.
        assertEquals("ok", DynamicTest.api(10001, "room/start-talk", "id=10008&seat=1").getString("status"));
        assertEquals("ok", DynamicTest.api(10007, "room/start-talk", "id=10008&seat=2").getString("status"));
        View seats = ((VoiceWidgetsHelper) RoomController.getInstance().getBaseRoomHelper().getARoomPresenter().getWidgetsHelper()).getVoiceRoomSeatView();
        RoomChatTest.showsSoon(seats, "大熊");
        // Her own seat, the topic, 签到, the club entry and her video button lie in the window beside the seats.
        View bar = ((VoiceWidgetsHelper) RoomController.getInstance().getBaseRoomHelper().getARoomPresenter().getWidgetsHelper()).getVoiceRoomConnectMicView();
        for (View v : new View[]{seats.findViewById(R.id.civ_voice_host_avatar), seats.findViewById(R.id.tv_voice_notice),
                seats.findViewById(R.id.user_sign_in), seats.findViewById(R.id.user_fans_group), bar.findViewById(R.id.iv_connect_video)}) {
            // The check runs under the class's 360x640dp qualifiers; the view is named in the
            // failure message.
            assertTrue(v + " in the window", AppTestSupport.inWindow(v));
        }
        View seat = seats.findViewById(R.id.seat3);
        menuOffers(seat, "封禁此麦位").performClick();
        // Finding the reopen entry on the same seat proves the close took effect.
        menuOffers(seat, "解封此麦位");
        // Both users leave their seats so later tests in this room start with the seats empty; the
        // results are not checked.
        DynamicTest.api(10001, "room/end-talk", "id=10008");
        DynamicTest.api(10007, "room/end-talk", "id=10008");
    }

    /** 安安 invites 老王, who listens in her room with Lily, to seat 5 from the seat's menu, whose list shows both; he accepts and sits there. */
    @Test
    public void ownerInvitesFromTheSeatMenu() throws Exception {
        enterOwnRoom();
        // The password covers a lock left by lockNeedsPasswordToEnter; both listeners must be in
        // the room for the invite list to show them.
        assertEquals("ok", DynamicTest.api(10004, "room/in", "id=10008&password=1234").getString("status"));
        assertEquals("ok", DynamicTest.api(10005, "room/in", "id=10008&password=1234").getString("status"));
        View seats = ((VoiceWidgetsHelper) RoomController.getInstance().getBaseRoomHelper().getARoomPresenter().getWidgetsHelper())
                .getVoiceRoomSeatView();
        menuOffers(seats.findViewById(R.id.seat5), "邀请上麦").performClick();
        AppTestSupport.waitUntil(() -> ShadowDialog.getLatestDialog() != null
                && DynamicTest.findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "老王") != null
                && DynamicTest.findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Lily") != null);
        View row = null;
        // Climbs from each name's text up to the row that is the RecyclerView's direct child;
        // after the loop, row holds the last name's row.
        for (String name : new String[]{"Lily", "老王"}) {
            row = DynamicTest.findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), name);
            while (!(row.getParent() instanceof RecyclerView)) {
                row = (View) row.getParent();
            }
            // A bottom beyond the list's height means the row is clipped off the visible list.
            assertTrue(name + "'s row lies within the list", row.getBottom() <= ((View) row.getParent()).getHeight());
        }
        // Clicks the row kept from the last loop pass, inviting user 10004.
        row.performClick();
        String invited = RuntimeEnvironment.getApplication().getString(R.string.room_speek_up_to_speek_invite);
        AppTestSupport.waitUntil(() -> invited.equals(ShadowToast.getTextOfLatestToast()));
        // The invite alone does not seat him; he accepts through the API, and the seat view must
        // then show his name.
        assertEquals("ok", DynamicTest.api(10004, "room/start-talk", "id=10008&uid=10004&seat=5").getString("status"));
        RoomChatTest.showsSoon(seats, "老王");
    }

    /** 安安's "more" menu opens the list of her room's keepers (admins). */
    @Test
    public void moreOpensTheKeepers() throws Exception {
        // Made an admin before entering so the keepers list loads with uid 10007 in it.
        assertEquals("ok", DynamicTest.api(10008, "room/set-admin", "id=10008&uid=10007").getString("status"));
        enterOwnRoom();
        RoomChatTest.messageList().findViewById(R.id.room_more_voice).performClick();
        // The "more" menu is a popup, not a dialog, so it is fetched from the application's
        // shadow.
        PopupWindow more = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        more.getContentView().findViewById(R.id.btn_voice_admin).performClick();
        AppTestSupport.waitUntil(() -> ShadowDialog.getLatestDialog() != null
                && DynamicTest.findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "大熊") != null);
    }

    /** 安安 picks a preset background from the "more" menu's 背景; her open room takes it. */
    @Test
    public void ownerPicksARoomBackground() {
        enterOwnRoom();
        RoomChatTest.messageList().findViewById(R.id.room_more_voice).performClick();
        PopupWindow more = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        more.getContentView().findViewById(R.id.btn_voice_background).performClick();
        // The background picker is a separate activity, so its intent is captured and the activity
        // built by hand.
        Intent started = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ChatBackgroundActivity.class.getName(), started.getComponent().getClassName());
        Activity backgrounds = Robolectric.buildActivity(ChatBackgroundActivity.class, started).setup().get();
        RecyclerView list = backgrounds.findViewById(R.id.background_list);
        AppTestSupport.waitUntil(() -> list.getChildCount() > 1);
        // Index 1 is the second preset; the room state is then expected to hold img/bg_2.png.
        list.getChildAt(1).performClick();
        AppTestSupport.waitUntil(() -> "img/bg_2.png".equals(RoomController.getInstance().getRoomManager().getRoomStateInfo().getRoom_background()));
    }

    /** 安安 moves her voice room from 电台 to K歌 with the top bar's zone picker; the top bar shows it. */
    @Test
    public void ownerMovesRoomToAnotherZone() throws Exception {
        VoiceRoomTopView top = enterOwnRoom();
        AppTestSupport.tap(top.findViewById(R.id.imageview_room_zone));
        AppTestSupport.waitUntil(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.dialog_recyclerview) != null);
        View tabs = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_recyclerview);
        // The zone dialog's content root must carry a background.
        assertNotNull(((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0).getBackground());
        // The zones sit side by side: scroll the strip to the next one, as a user would.
        RoomChatTest.showsSoon(tabs, "电台");
        ((RecyclerView) tabs).scrollToPosition(1);
        RoomChatTest.showsSoon(tabs, "K歌");
        View row = DynamicTest.findText(tabs, "K歌");
        while (!(row.getParent() instanceof RecyclerView)) {
            row = (View) row.getParent();
        }
        row.performClick();
        // Picking a row only selects it here; zone_join sends the move.
        ShadowDialog.getLatestDialog().findViewById(R.id.zone_join).performClick();
        AppTestSupport.waitUntil(() -> {
            try {
                // The owner's zone_id on the server is expected to read "12" once the move lands.
                return "12".equals(DynamicTest.api(10008, "user/info", "infos=zone_id").getString("zone_id"));
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        RoomChatTest.showsSoon(top, "K歌");
    }

    /** 官方客服 (10000), whose voice room has no zone yet, picks one from the top bar's zone button. */
    @Test
    public void ownerJoinsZone() throws Exception {
        // In this path the row click alone is expected to set the zone; no join button is pressed.
        VoiceRoomTopView top = enterOwnRoom(10000);
        AppTestSupport.tap(top.findViewById(R.id.imageview_room_zone));
        View zones = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        RoomChatTest.showsSoon(zones, "K歌");
        View row = DynamicTest.findText(zones, "K歌");
        while (!(row.getParent() instanceof RecyclerView)) {
            row = (View) row.getParent();
        }
        row.performClick();
        RoomChatTest.showsSoon(top, "K歌");
        assertEquals("12", DynamicTest.api(10000, "user/info", "infos=zone_id").getString("zone_id"));
    }
}
