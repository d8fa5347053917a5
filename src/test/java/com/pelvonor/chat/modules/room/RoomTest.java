package com.pelvonor.chat.modules.room;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.pelvonor.chat.AppTestSupport;
import com.pelvonor.chat.modules.chatroom.model.RoomStateType;
import com.pelvonor.chat.modules.dynamic.DynamicTest;
import com.pelvonor.chat.modules.room.Helper.AWidgetsHelper;
import com.pelvonor.chat.modules.room.Helper.BaseRoomHelper;
import com.pelvonor.chat.modules.room.activities.BaseRoomActivity;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.quezhao.huakui.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

/** Entering, watching, gifting and leaving live and voice rooms, as a room card and RoomController open them. */
@RunWith(RobolectricTestRunner.class)
public class RoomTest extends RoomScreen {
    @Test
    public void enterLiveRoomAndWatch() throws Exception {
        long views = field(10001, "view_count");
        enter(10004, "10001");
        assertEquals("live", RoomController.getInstance().getRoomManager().getRoomType());
        AppTestSupport.waitUntil(() -> shows("小雨"));
        assertEquals(views + 1, field(10001, "view_count"));
    }

    /** 骑士大人, a knight, enters 小雨's live room while 老王 watches it: 老王 sees his entry banner, with his name. */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void entrantsBannerShowsToTheViewers() throws Exception {
        enter(10004, "10001");
        com.pelvonor.chat.modules.chatroom.RoomChatTest.waitForRoomTopic();
        assertEquals("ok", DynamicTest.api(20008, "room/in", "id=10001").getString("status"));
        View[] name = new View[1];
        AppTestSupport.waitUntil(() -> (name[0] = shown(R.id.room_in_name)) != null && "骑士大人".equals(((TextView) name[0]).getText().toString()));
        assertTrue(AppTestSupport.inWindow(name[0]));
        assertTrue(((View) name[0].getParent()).getHeight() <= 96); // the banner is one row, at most 48dp high
        DynamicTest.api(20008, "room/out", "id=10001");
    }

    /** Lily and 安安 watch 小雨's live room with 老王: the audience strip at its top shows their avatars side by side; a tap on one opens that user's card. */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void audienceStripShowsAvatarsSideBySide() throws Exception {
        assertEquals("ok", DynamicTest.api(10005, "room/in", "id=10001").getString("status"));
        assertEquals("ok", DynamicTest.api(10008, "room/in", "id=10001").getString("status"));
        enter(10004, "10001");
        android.support.v7.widget.RecyclerView strip = RoomController.getInstance().getBaseRoomHelper().getLiveRoomFragment()
                .getView().findViewById(R.id.listView_audience);
        AppTestSupport.waitUntil(() -> shows("小雨") && strip.isShown() && strip.getChildCount() >= 2);
        View first = strip.getChildAt(0);
        View second = strip.getChildAt(1);
        assertTrue(first.getHeight() > 0 && strip.getHeight() >= first.getHeight());
        assertEquals(first.getTop(), second.getTop());
        assertTrue(second.getLeft() >= first.getRight());
        AppTestSupport.tap(first);
        AppTestSupport.waitUntil(() -> seatCardButton(R.id.tv_nickname) != null
                && java.util.Arrays.asList("Lily", "安安").contains(((TextView) seatCardButton(R.id.tv_nickname)).getText().toString()));
        assertTrue(RoomController.getInstance().getRoomManager().getRoomStateType() != RoomStateType.ROOM_WANT_TALK);
        DynamicTest.api(10005, "room/out", "id=10001");
        DynamicTest.api(10008, "room/out", "id=10001");
    }

    @Test
    public void enterVoiceRoomAndListen() throws Exception {
        enter(10004, "10002");
        assertEquals("voice", RoomController.getInstance().getRoomManager().getRoomType());
        AppTestSupport.waitUntil(() -> shows("深夜电台"));
        // 阿杰's mic queue is closed: its 排麦 does not show.
        assertEquals(null, shown(R.id.tv_voice_up_mic_queue));
        // 阿杰 (from his app) goes to watch 小雨's room: his listener sees 主播暂时离开 until he is back.
        com.pelvonor.chat.modules.chatroom.RoomChatTest.waitForRoomTopic();
        assertEquals(null, shown(R.id.tv_host_leave));
        assertEquals("ok", DynamicTest.api(10002, "room/in", "id=10001").getString("status"));
        AppTestSupport.waitUntil(() -> shown(R.id.tv_host_leave) != null);
        assertEquals("ok", DynamicTest.api(10002, "room/out", "id=10001").getString("status"));
        AppTestSupport.waitUntil(() -> shown(R.id.tv_host_leave) == null);
    }

    /** Opens the gift panel from the bottom bar and sends the first gift of the store to the anchor. */
    private Dialog sendFirstGift() {
        room.findViewById(R.id.room_gift).performClick();
        AppTestSupport.waitUntil(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.button_send_gift) != null
                && DynamicTest.findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "玫瑰") != null);
        Dialog panel = ShadowDialog.getLatestDialog();
        panel.findViewById(R.id.button_send_gift).performClick();
        return panel;
    }

    /** 安安 (from her app) comes into 阿杰's voice room and leaves it again: 老王's top bar counts her in and out. */
    @Test
    public void onlineCountFollowsWhoIsIn() throws Exception {
        enter(10004, "10002");
        com.pelvonor.chat.modules.chatroom.RoomChatTest.waitForRoomTopic();
        int before = DynamicTest.api(10004, "room/user-list", "id=10002").getIntValue("count");
        assertEquals("ok", DynamicTest.api(10008, "room/in", "id=10002").getString("status"));
        AppTestSupport.waitUntil(() -> shows("在线" + (before + 1) + "人"));
        assertEquals("ok", DynamicTest.api(10008, "room/out", "id=10002").getString("status"));
        AppTestSupport.waitUntil(() -> shows("在线" + before + "人"));
    }

    /** Lily comes into 小雨's live room, where 老王 watches, and leaves again: the top bar's total counts her visit and keeps it. */
    @Test
    public void liveRoomTotalIsTheRunningViewCount() throws Exception {
        enter(10004, "10001");
        com.pelvonor.chat.modules.chatroom.RoomChatTest.waitForRoomTopic();
        View bar = RoomController.getInstance().getBaseRoomHelper().getLiveRoomFragment().getView();
        TextView total = bar.findViewById(R.id.all_count);
        TextView online = bar.findViewById(R.id.online_count);
        int before = DynamicTest.api(10004, "room/user-list", "id=10001").getIntValue("count");
        assertEquals("ok", DynamicTest.api(10005, "room/in", "id=10001").getString("status"));
        String views = String.valueOf(field(10001, "view_count"));
        AppTestSupport.waitUntil(() -> online.getText().toString().equals(String.valueOf(before + 1)) && total.getText().toString().equals(views));
        assertEquals("ok", DynamicTest.api(10005, "room/out", "id=10001").getString("status"));
        AppTestSupport.waitUntil(() -> online.getText().toString().equals(String.valueOf(before)));
        assertEquals(views, total.getText().toString());
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void sendGiftTakesCoins() throws Exception {
        enter(10007, "10003");
        long charm = field(10003, "charm");
        // 10 of 玫瑰 (10 coins), the first gift, picked from the number strip beside 赠送.
        View panel = giftPanel().getWindow().getDecorView();
        View[] ten = new View[1];
        AppTestSupport.waitUntil(() -> shownIn(panel, R.id.gift_layout_recycler) != null
                && (ten[0] = DynamicTest.findText(shownIn(panel, R.id.gift_layout_recycler), "10")) != null);
        assertTrue(AppTestSupport.inWindow(ten[0]));
        AppTestSupport.tap(ten[0]);
        AppTestSupport.tap(shownIn(panel, R.id.button_send_gift));
        TextView balance = panel.findViewById(R.id.textView_money);
        AppTestSupport.waitUntil(() -> "8,900".equals(balance.getText().toString()) && shown(R.id.msg_gift_name) != null);
        assertEquals(8900, field(10007, "coins"));
        assertEquals(charm + 100, field(10003, "charm"));
        assertTrue(AppTestSupport.texts((View) shown(R.id.msg_gift_name).getParent()).contains("玫瑰x10"));
    }

    @Test
    public void giftWithTooFewCoinsIsRefused() throws Exception {
        enter(10000, "10003");
        long charm = field(10003, "charm");
        sendFirstGift();
        pause(1500);
        assertEquals(0, field(10000, "coins"));
        assertEquals(charm, field(10003, "charm"));
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void startLiveBroadcastFromThePlusSheet() throws Exception {
        AppTestSupport.signIn(10005, "seed-token-10005", 2);
        open(from -> RoomController.getInstance().startLiveRoom(from));
        View startScreen = room.findViewById(R.id.start_live_layout);
        ((android.widget.CheckBox) room.findViewById(R.id.checkbox_agreement)).setChecked(true);
        room.findViewById(R.id.button_start).performClick();
        AppTestSupport.waitUntil(() -> !startScreen.isShown());
        assertEquals(1, field(10005, "is_live"));
        assertEquals("live", RoomController.getInstance().getRoomManager().getRoomType());
        // Her room has no notice yet: its top bar asks her to set one.
        AppTestSupport.waitUntil(() -> shown(R.id.room_notice) != null
                && "设置公告".equals(((TextView) shown(R.id.room_notice)).getText().toString()));
        // Her PK button, skills, club entry, level bar and 关闭 are on screen; her zone label opens the zone dialog.
        for (int id : new int[]{R.id.room_pk, R.id.setting_performance, R.id.linearLayout_fans_group, R.id.room_live_level_progress, R.id.imageButton_close}) {
            assertTrue(room.getResources().getResourceEntryName(id), AppTestSupport.inWindow(shown(id)));
        }
        AppTestSupport.tap(shown(R.id.imageview_room_zone));
        AppTestSupport.waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();
        // Her task button opens 任务 and, on its 分成 tab, her share of today and tomorrow, once the server answers.
        java.util.List<String> answered = new java.util.concurrent.CopyOnWriteArrayList<>();
        com.android.volley.RequestQueue.RequestEventListener heard = AppTestSupport.hear(answered);
        AppTestSupport.tap(shown(R.id.room_anchor_task));
        AppTestSupport.waitUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.dialog_rate) != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.dialog_rate).isShown());
        Dialog task = ShadowDialog.getLatestDialog();
        AppTestSupport.tap(task.findViewById(R.id.dialog_rate));
        AppTestSupport.waitUntil(() -> AppTestSupport.inWindow(task.findViewById(R.id.rate_today)) && answered.stream().filter(url ->
                url.contains("task_list") || url.contains("rate_data")).count() >= 3);
        com.pelvonor.chat.http.MySingleton.getInstance().getRequestQueue().removeRequestEventListener(heard);
    }

    @Test
    public void liveAgreementPage() {
        AppTestSupport.signIn(10005, "seed-token-10005", 2);
        open(from -> RoomController.getInstance().startLiveRoom(from));
        shown(R.id.tv_agreement).performClick();
        assertTrue(AppTestSupport.shownPage().contains("<title>直播协议</title>"));
    }

    @Test
    public void openOwnVoiceRoom() throws Exception {
        AppTestSupport.signIn(10000, "seed-token-10000", 2);
        open(from -> RoomController.getInstance().startVoiceRoom(from));
        assertEquals("voice", RoomController.getInstance().getRoomManager().getRoomType());
        assertTrue(RoomController.getInstance().isAnchor());
        assertEquals(1, field(10000, "is_live"));
        // Opened again while its screen is up, the same room's screen comes back.
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        RoomController.getInstance().startVoiceRoom(from);
        assertEquals("1", Shadows.shadowOf(from).getNextStartedActivity().getStringExtra("start_type"));
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void leaveRoomFromItsCloseButton() {
        enter(10004, "10006");
        AppTestSupport.tap(RoomController.getInstance().getBaseRoomHelper().getLiveRoomFragment().getView()
                .findViewById(R.id.imageButton_close));
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_room_out).performClick();
        assertTrue(room.isFinishing());
        assertTrue(RoomController.getInstance().isClose());
        assertFalse(RoomController.getInstance().isRoomIn());
    }

    @Test
    public void minimiseToFloatAndReturn() {
        enter(10004, "10006");
        room.onBackPressed();
        assertTrue(room.isFinishing());
        assertTrue(RoomController.getInstance().isNeedFloat());
        assertTrue(RoomController.getInstance().isInRoom() || RoomController.getInstance().isExistZegoRoom());
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        RoomController.getInstance().startActivityFromFloat(from);
        Intent back = Shadows.shadowOf(from).getNextStartedActivity();
        assertEquals("1", back.getStringExtra("start_type"));
        room = Robolectric.buildActivity(BaseRoomActivity.class, back).setup().get();
        AppTestSupport.waitUntil(() -> shows("小鹿"));
        assertFalse(RoomController.getInstance().isNeedFloat());
        assertEquals("10006", RoomController.getInstance().getRoomManager().getRoomId());
    }

    @Test
    public void swipeToTheNextRoom() {
        enter(10004, "10001");
        room.initNextRoom();
        Intent[] next = new Intent[1];
        AppTestSupport.waitUntil(() -> (next[0] = Shadows.shadowOf(room).getNextStartedActivity()) != null
                && next[0].getComponent().getClassName().equals(BaseRoomActivity.class.getName()));
        // The room screen is single-task: the running one takes the intent and enters the next room.
        controller.newIntent(next[0]);
        AppTestSupport.waitUntil(() -> "10003".equals(RoomController.getInstance().getRoomManager().getRoomId())
                && RoomController.getInstance().getRoomManager().getRoomStateInfo().getId() == 10003);
        AppTestSupport.waitUntil(() -> shows("糖糖"));
    }

    /** The slide fetch of the room before and the room after puts their covers in place, off screen above and below the room. */
    @Test
    public void slideFetchStagesTheNeighbouringCovers() {
        enter(10004, "10001");
        com.facebook.drawee.view.SimpleDraweeView top = room.findViewById(R.id.iv_top_cover), bottom = room.findViewById(R.id.iv_bottom_cover);
        room.initNextRoom(0);
        room.initNextRoom(1);
        AppTestSupport.waitUntil(() -> top.hasController() && bottom.hasController());
        assertTrue(top.getTranslationY() < 0 && bottom.getTranslationY() > 0);
        assertFalse(AppTestSupport.inWindow(top) || AppTestSupport.inWindow(bottom));
    }

    @Test
    public void switchVoiceRoomToLiveAndBack() throws Exception {
        goLiveFromVoiceRoom();
        assertEquals("live", DynamicTest.api(10008, "user/info", "uid=10008&infos=room_type").getString("room_type"));
        RoomController.getInstance().getBaseRoomHelper().changeToVoice();
        AppTestSupport.waitUntil(() -> "voice".equals(RoomController.getInstance().getRoomManager().getRoomType()));
        assertEquals("voice", DynamicTest.api(10008, "user/info", "uid=10008&infos=room_type").getString("room_type"));
    }

    private static int seatOf(long uid, String roomId) throws Exception {
        for (Object o : DynamicTest.api(uid, "room/talk-user-list", "id=" + roomId).getJSONObject("data").getJSONArray("seat_list_data")) {
            if (((com.alibaba.fastjson.JSONObject) o).getLongValue("uid") == uid) {
                return ((com.alibaba.fastjson.JSONObject) o).getIntValue("seat");
            }
        }
        return 0;
    }

    /** The button of the user card that the room shows for a tapped seat, or null while there is none. */
    private static View seatCardButton(int id) {
        try {
            java.lang.reflect.Field f = com.pelvonor.chat.modules.room.Helper.AWidgetsHelper.class.getDeclaredField("roomSeatPopwindow");
            f.setAccessible(true);
            Object card = f.get(RoomController.getInstance().getBaseRoomHelper().getARoomPresenter().getWidgetsHelper());
            if (card == null) {
                return null;
            }
            f = card.getClass().getDeclaredField("popupWindow");
            f.setAccessible(true);
            android.widget.PopupWindow window = (android.widget.PopupWindow) f.get(card);
            return window.isShowing() ? window.getContentView().findViewById(id) : null;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Taps a seat (or the host's avatar) until the user card it opens shows the button, which it returns. */
    private static View tapForCardButton(View seat, int id) {
        View[] button = new View[1];
        AppTestSupport.waitUntil(() -> AppTestSupport.inWindow(seat));
        AppTestSupport.waitUntil(() -> {
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            AppTestSupport.tap(seat);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            button[0] = seatCardButton(id);
            return button[0] != null && button[0].isShown();
        });
        return button[0];
    }

    /** Waits until the room plays video and the mic list shows the user's seat with video on. */
    private static void waitForVideoOn(long uid) {
        BaseRoomHelper helper = RoomController.getInstance().getBaseRoomHelper();
        AppTestSupport.waitUntil(() -> helper.isVideoPlaying() && helper.getMicList().getSeat_list_data().stream()
                .anyMatch(seat -> seat.getUid() == uid && seat.getVideo() == 1));
    }

    /** Taps a free seat until the user is on the mic. */
    private static void takeSeat(View seat) {
        AppTestSupport.waitUntil(() -> AppTestSupport.inWindow(seat));
        AppTestSupport.waitUntil(() -> {
            AppTestSupport.tap(seat);
            return RoomController.getInstance().getRoomManager().getRoomStateType() == RoomStateType.ROOM_TALK;
        });
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void takeAndLeaveAVoiceSeat() throws Exception {
        enter(10004, "10002");
        Shadows.shadowOf(room.getApplication()).grantPermissions(android.Manifest.permission.RECORD_AUDIO);
        View seat3 = RoomController.getInstance().getBaseRoomHelper().getVoiceRoomFragment().getView().findViewById(R.id.seat3);
        AppTestSupport.waitUntil(() -> shown(R.id.iv_change_room) != null && AppTestSupport.inWindow(shown(R.id.iv_change_room)));
        takeSeat(seat3);
        assertEquals(3, seatOf(10004, "10002"));
        // He leaves from his own seat: its card offers to go down.
        View down = tapForCardButton(seat3, R.id.btn_mic_down);
        down.performClick();
        AppTestSupport.waitUntil(() -> RoomController.getInstance().getRoomManager().getRoomStateType() != RoomStateType.ROOM_TALK);
        pause(1000);
        assertEquals(0, seatOf(10004, "10002"));
    }

    /** 阿杰 (from the owner's app) takes 老王 off seat 4 of his voice room: 老王's app goes down from the mic, and its 上麦 takes him up again. */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void ownerTakesAListenerOffASeat() throws Exception {
        enter(10004, "10002");
        Shadows.shadowOf(room.getApplication()).grantPermissions(android.Manifest.permission.RECORD_AUDIO);
        com.pelvonor.chat.modules.chatroom.RoomChatTest.waitForRoomTopic();
        View seat4 = RoomController.getInstance().getBaseRoomHelper().getVoiceRoomFragment().getView().findViewById(R.id.seat4);
        takeSeat(seat4);
        assertEquals("ok", DynamicTest.api(10002, "room/end-talk", "id=10002&uid=10004").getString("status"));
        // His own mic button offers to go up again.
        AppTestSupport.waitUntil(() -> RoomController.getInstance().getRoomManager().getRoomStateType() != RoomStateType.ROOM_TALK
                && shown(R.id.tv_connect_mic_text) != null && "上麦".equals(((TextView) shown(R.id.tv_connect_mic_text)).getText().toString()));
        assertEquals(0, seatOf(10004, "10002"));
        AppTestSupport.tap(shown(R.id.tv_connect_mic_text));
        AppTestSupport.waitUntil(() -> RoomController.getInstance().getRoomManager().getRoomStateType() == RoomStateType.ROOM_TALK);
        assertTrue(seatOf(10004, "10002") > 0);
    }

    /** 阿杰's voice room lets the seated turn their video on: 老王 on seat 7 does it from his own seat's card. */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void seatedUserTurnsVideoOnFromHisCard() throws Exception {
        enter(10004, "10002");
        Shadows.shadowOf(room.getApplication()).grantPermissions(android.Manifest.permission.RECORD_AUDIO, android.Manifest.permission.CAMERA);
        View seat7 = RoomController.getInstance().getBaseRoomHelper().getVoiceRoomFragment().getView().findViewById(R.id.seat7);
        takeSeat(seat7);
        View video = tapForCardButton(seat7, R.id.start_video);
        assertEquals("打开视频", ((TextView) video).getText().toString());
        video.performClick();
        waitForVideoOn(10004);
        // The room turns to video: his seat in the mic row under the video header opens his card again.
        assertTrue(tapForCardButton(videoModeSeat(R.id.seat7), R.id.btn_mic_down).isShown());
    }

    /** The seat of the id in the mic row that the voice room shows in video mode. */
    private static View videoModeSeat(int id) {
        return RoomController.getInstance().getBaseRoomHelper().getVoiceRoomPresenter().getWidgetsHelper()
                .getVoiceRoomConnectMicView().findViewById(id);
    }

    /** 大熊 on seat 8 of 阿杰's voice room has his video on (his app's requests): 老王, listening, opens it from his card. */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void listenerOpensASeatedUsersVideo() throws Exception {
        enter(10004, "10002");
        com.pelvonor.chat.modules.chatroom.RoomChatTest.waitForRoomTopic();
        assertEquals("ok", DynamicTest.api(10007, "room/start-talk", "id=10002&seat=8").getString("status"));
        assertEquals("ok", DynamicTest.api(10007, "room/start-video", "id=10002&seat=8").getString("status"));
        View seat8 = RoomController.getInstance().getBaseRoomHelper().getVoiceRoomFragment().getView().findViewById(R.id.seat8);
        View video = tapForCardButton(seat8, R.id.start_video);
        assertEquals("打开视频", ((TextView) video).getText().toString());
        video.performClick();
        AppTestSupport.waitUntil(() -> shown(R.id.voice_video_view) != null);
        // The video header reads the room's zone; its host is there, so no 主播暂时离开.
        assertEquals("电台", ((TextView) shownIn(shown(R.id.voice_video_view), R.id.imageview_room_zone)).getText().toString());
        assertEquals(null, shownIn(shown(R.id.voice_video_view), R.id.tv_host_leave));
        // In video mode he still reaches 大熊's seat, the owner's seat in the header, a free seat and 换房间, the last two with their images.
        assertEquals("大熊", ((TextView) tapForCardButton(videoModeSeat(R.id.seat8), R.id.tv_nickname)).getText().toString());
        View changeRoom = shown(R.id.iv_change_room);
        assertTrue(AppTestSupport.inWindow(shown(R.id.civ_voice_host_avatar)) && AppTestSupport.inWindow(videoModeSeat(R.id.seat1))
                && AppTestSupport.inWindow(changeRoom) && ((android.widget.ImageView) changeRoom).getDrawable() != null
                && ((android.widget.ImageView) videoModeSeat(R.id.seat1).findViewById(R.id.iv_default)).getDrawable() != null);
        DynamicTest.api(10007, "room/end-talk", "id=10002");
    }

    /** 安安 turns her video on from her own card in her voice room; her "more" menu then offers each of its buttons once, each with its action. */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void ownerMoreMenuWithVideoOn() {
        AppTestSupport.signIn(10008, "seed-token-10008", 2);
        Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(
                android.Manifest.permission.RECORD_AUDIO, android.Manifest.permission.CAMERA);
        open(from -> RoomController.getInstance().startVoiceRoom(from));
        com.pelvonor.chat.modules.chatroom.RoomChatTest.waitForRoomTopic();
        View host = RoomController.getInstance().getBaseRoomHelper().getVoiceRoomPresenter().getWidgetsHelper().getVoiceRoomSeatView()
                .findViewById(R.id.civ_voice_host_avatar);
        View video = tapForCardButton(host, R.id.start_video);
        video.performClick();
        AppTestSupport.waitUntil(() -> RoomController.getInstance().getRoomManager().isPublishingVideo());
        // The video header holds her lock, her menu and her seat, which opens her card; the mic bar her video switch.
        AppTestSupport.waitUntil(() -> shown(R.id.voice_video_view) != null);
        assertEquals("电台", ((TextView) shownIn(shown(R.id.voice_video_view), R.id.imageview_room_zone)).getText().toString());
        assertEquals(null, shownIn(shown(R.id.voice_video_view), R.id.tv_host_leave));
        assertTrue(AppTestSupport.inWindow(shown(R.id.imageButton_lock)) && AppTestSupport.inWindow(shown(R.id.imageButton_close))
                && AppTestSupport.inWindow(shown(R.id.iv_connect_video)));
        assertTrue(tapForCardButton(shown(R.id.civ_voice_host_avatar), R.id.start_video).isShown());
        AppTestSupport.tap(shown(R.id.room_more_voice));
        android.view.ViewGroup buttons = (android.view.ViewGroup) ((android.view.ViewGroup) Shadows.shadowOf(room.getApplication())
                .getLatestPopupWindow().getContentView()).getChildAt(0);
        java.util.Set<String> labels = new java.util.HashSet<>();
        for (int i = 0; i < buttons.getChildCount(); i++) {
            if (buttons.getChildAt(i) instanceof TextView) {
                TextView button = (TextView) buttons.getChildAt(i);
                assertTrue(button.getText() + " acts", button.hasOnClickListeners());
                assertTrue(button.getText() + " shows once", labels.add(button.getText().toString()));
            }
        }
        assertTrue(labels.containsAll(java.util.Arrays.asList("管理员", "背景", "美颜", "翻转")));
    }

    /** 大熊's eggs put some into 糖糖's crystal ball; 老王, in her live room, taps the ball and reads its rules. */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void crystalBallOpensItsRules() throws Exception {
        enter(10004, "10003");
        com.pelvonor.chat.modules.chatroom.RoomChatTest.waitForRoomTopic();
        String percent;
        do { // ten eggs at a time, until the ball holds some (a full ball starts again at 0)
            percent = DynamicTest.api(10007, "gift-log/create", "gift_id=101&to_uid=10003&roomid=10003&number=10").getJSONObject("gift_log").getString("ball_percent");
        } while ("0".equals(percent));
        AppTestSupport.waitUntil(() -> shown(R.id.crystal_ball) != null && AppTestSupport.inWindow(shown(R.id.crystal_ball)));
        AppTestSupport.tap(shown(R.id.crystal_ball));
        AppTestSupport.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof com.pelvonor.chat.modules.chatroom.widget.dialog.ShuiJingQiuDialog
                && ShadowDialog.getLatestDialog().isShowing());
        assertTrue(AppTestSupport.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("集满1000金币"));
        AppTestSupport.tap(ShadowDialog.getLatestDialog().findViewById(R.id.shuijingqiu_cancel));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /** 阿杰 (from the owner's app) invites Lily, who listens in his voice room, to seat 6; she accepts there. */
    @Test
    public void acceptAnInvitationToASeat() throws Exception {
        enter(10005, "10002");
        Shadows.shadowOf(room.getApplication()).grantPermissions(android.Manifest.permission.RECORD_AUDIO);
        com.pelvonor.chat.modules.chatroom.RoomChatTest.waitForRoomTopic();
        assertEquals("ok", DynamicTest.api(10002, "room/invite-talk", "id=10002&uid=10005&seat=6").getString("status"));
        AppTestSupport.waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && DynamicTest.findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "房主邀请你上麦") != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
        AppTestSupport.waitUntil(() -> RoomController.getInstance().getRoomManager().getRoomStateType() == RoomStateType.ROOM_TALK);
        assertEquals(6, seatOf(10005, "10002"));
    }

    /**
     * Lily, live in her own room, picks a skill from the suggestions of the skill button; once she
     * is live again, the audience (老王) sees the skill button of her room.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void anchorSetsASkillThatTheAudienceSees() throws Exception {
        AppTestSupport.signIn(10005, "seed-token-10005", 2);
        open(from -> RoomController.getInstance().startLiveRoom(from));
        ((android.widget.CheckBox) room.findViewById(R.id.checkbox_agreement)).setChecked(true);
        room.findViewById(R.id.button_start).performClick();
        View skills = room.findViewById(R.id.setting_performance);
        AppTestSupport.waitUntil(() -> skills.isShown());
        AppTestSupport.tap(skills);
        AppTestSupport.waitUntil(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.recommend_recycleview) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS); // the dialog's keyboard comes up 100 ms after it opens
        // The recommended list unfolds from its arrow and folds again once one is picked.
        AppTestSupport.tap(dialog.findViewById(R.id.perform_iv));
        AppTestSupport.waitUntil(() -> DynamicTest.findText(dialog.getWindow().getDecorView(), "讲故事") != null);
        DynamicTest.findText(dialog.getWindow().getDecorView(), "讲故事").performClick();
        assertFalse(dialog.findViewById(R.id.recommend_recycleview).isShown());
        AppTestSupport.waitUntil(() -> {
            dialog.findViewById(R.id.dialog_finish).performClick();
            ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
            return !dialog.isShowing();
        });
        assertTrue(DynamicTest.api(10005, "user/info", "infos=skill_list").getJSONArray("skill_list").toString().contains("讲故事"));
        leave();
        // Her app's room/out closes her room on the server; she goes live again after it has.
        AppTestSupport.waitUntil(() -> {
            try {
                return field(10005, "is_live") == 0;
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        assertEquals("ok", DynamicTest.api(10005, "room/start-live", "").getString("status"));
        enter(10004, "10005");
        View seen = room.findViewById(R.id.setting_performance);
        AppTestSupport.waitUntil(() -> seen.isShown());
        // Her skill turns beside it, every 3 s, and each turn slides in anew.
        View turns = room.findViewById(R.id.setting_performance_scroll);
        AppTestSupport.waitUntil(() -> DynamicTest.findText(turns, "讲故事") != null);
        long shown = android.os.SystemClock.uptimeMillis();
        ShadowLooper.idleMainLooper(3000, TimeUnit.MILLISECONDS);
        java.util.List<android.view.animation.Animation> slides = Shadows.shadowOf(turns).getAnimations();
        assertTrue(slides.get(slides.size() - 1).getStartTime() >= shown);
        DynamicTest.api(10005, "room/out", "id=10005");
    }

    /**
     * The audience asks for the live mic link from 上麦; the anchor (from the anchor's app) agrees; the audience goes on the mic,
     * his seat shown in the mic list, which 收起 folds away.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void liveMicLink() throws Exception {
        enter(10004, "10007");
        Shadows.shadowOf(room.getApplication()).grantPermissions(android.Manifest.permission.RECORD_AUDIO);
        View bar = RoomController.getInstance().getBaseRoomHelper().getLiveRoomFragment().getView();
        AppTestSupport.tap(bar.findViewById(R.id.room_connect_user));
        AppTestSupport.waitUntil(() -> RoomController.getInstance().getRoomManager().getRoomStateType() == RoomStateType.ROOM_WANT_TALK);
        com.pelvonor.chat.modules.chatroom.RoomChatTest.waitForRoomTopic();
        assertEquals("ok", DynamicTest.api(10007, "room/start-talk", "id=10007&uid=10004").getString("status"));
        AppTestSupport.waitUntil(() -> RoomController.getInstance().getRoomManager().getRoomStateType() == RoomStateType.ROOM_TALK);
        int seat = seatOf(10004, "10007");
        assertTrue(seat > 0);
        View seatView = bar.findViewById(room.getResources().getIdentifier("seat_" + seat, "id", room.getPackageName()));
        AppTestSupport.waitUntil(() -> AppTestSupport.inWindow(seatView) && shown(R.id.imageView_fold) != null);
        AppTestSupport.tap(shown(R.id.imageView_fold));
        assertFalse(seatView.isShown());
        assertTrue(AppTestSupport.inWindow(bar.findViewById(R.id.imageView_mic)));
    }

    /** 糖糖 (from the anchor's app) refuses 老王's request for her live mic link: 老王 leaves the queue. */
    @Test
    public void anchorRefusesAMicRequest() throws Exception {
        enter(10004, "10003");
        Shadows.shadowOf(room.getApplication()).grantPermissions(android.Manifest.permission.RECORD_AUDIO);
        com.pelvonor.chat.modules.chatroom.RoomChatTest.waitForRoomTopic();
        RoomController.getInstance().getBaseRoomHelper().getLiveRoomFragment().getView()
                .findViewById(R.id.room_connect_user).performClick();
        AppTestSupport.waitUntil(() -> RoomController.getInstance().getRoomManager().getRoomStateType() == RoomStateType.ROOM_WANT_TALK);
        assertEquals("ok", DynamicTest.api(10003, "room/end-want-talk", "id=10003&uid=10004").getString("status"));
        // His waiting sign goes.
        AppTestSupport.waitUntil(() -> RoomController.getInstance().getRoomManager().getRoomStateType() == RoomStateType.ROOM_END_WANT_TALK
                && shown(R.id.iv_wait_connect_mic) == null);
        assertEquals(0, DynamicTest.api(10003, "room/talk-user-list", "id=10003").getJSONObject("data").getIntValue("want_talk_user_count"));
    }

    /** Linked to 小雨's live mic, 老王 turns his video on from the mic bar: his seat's video is on, as the room is told. */
    @Test
    public void linkedViewerTurnsVideoOn() throws Exception {
        enter(10004, "10001");
        Shadows.shadowOf(room.getApplication()).grantPermissions(android.Manifest.permission.RECORD_AUDIO, android.Manifest.permission.CAMERA);
        View bar = RoomController.getInstance().getBaseRoomHelper().getLiveRoomFragment().getView();
        bar.findViewById(R.id.room_connect_user).performClick();
        AppTestSupport.waitUntil(() -> RoomController.getInstance().getRoomManager().getRoomStateType() == RoomStateType.ROOM_WANT_TALK);
        com.pelvonor.chat.modules.chatroom.RoomChatTest.waitForRoomTopic();
        assertEquals("ok", DynamicTest.api(10001, "room/start-talk", "id=10001&uid=10004").getString("status"));
        View video = bar.findViewById(R.id.iv_connect_video);
        AppTestSupport.waitUntil(() -> video.isShown());
        video.performClick();
        waitForVideoOn(10004);
    }

    @Test
    public void beautyPanelOnTheStartScreen() {
        AppTestSupport.signIn(10005, "seed-token-10005", 2);
        open(from -> RoomController.getInstance().startLiveRoom(from));
        room.findViewById(R.id.imageButton_beauty).performClick();
        AppTestSupport.waitUntil(() -> ShadowDialog.getShownDialogs().stream().anyMatch(d -> d.isShowing()
                && d.findViewById(R.id.sp_beauties) != null && d.findViewById(R.id.sp_beauties).isShown()));
    }

    /** The anchor (from the anchor's app) ends the broadcast; the audience's room turns into the anchor's voice room. */
    @Test
    public void audienceSeesTheBroadcastEnd() throws Exception {
        enter(10004, "10006");
        com.pelvonor.chat.modules.chatroom.RoomChatTest.waitForRoomTopic();
        assertEquals("ok", DynamicTest.api(10006, "room/end-live", "id=10006").getString("status"));
        AppTestSupport.waitUntil(() -> "voice".equals(RoomController.getInstance().getRoomManager().getRoomType()));
        assertEquals("ok", DynamicTest.api(10006, "room/start-live", "").getString("status"));
    }

    /** The staff (官方客服) stops 阿霞's broadcast from her card: the room turns into her voice room, as at the broadcast's end. */
    @Test
    public void staffStopsTheBroadcastFromTheAnchorsCard() throws Exception {
        enter(10000, "30012");
        com.pelvonor.chat.modules.chatroom.RoomChatTest.waitForRoomTopic();
        AWidgetsHelper widgets = RoomController.getInstance().getBaseRoomHelper().getARoomPresenter().getWidgetsHelper();
        widgets.showSeatUserPopWindow(30012, null, -1);
        AppTestSupport.waitUntil(() -> seatCardButton(R.id.btn_stop_live) != null && seatCardButton(R.id.btn_stop_live).isShown());
        seatCardButton(R.id.btn_stop_live).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).findViewById(R.id.yes).performClick();
        AppTestSupport.waitUntil(() -> "voice".equals(RoomController.getInstance().getRoomManager().getRoomType()));
        assertTrue(ShadowToast.showedToast("操作成功"));
        assertEquals("ok", DynamicTest.api(30012, "room/start-live", "").getString("status"));
    }

    /** The staff stops 安安's broadcast (room/stop): her own app shows why and, after the delay it is told, ends it, turning to her voice room. */
    @Test
    public void stoppedAnchorsAppEndsHerBroadcast() throws Exception {
        goLiveFromVoiceRoom();
        com.pelvonor.chat.modules.chatroom.RoomChatTest.waitForRoomTopic();
        assertEquals("ok", DynamicTest.api(10000, "room/stop", "room_id=10008").getString("status"));
        AppTestSupport.waitUntil(() -> Shadows.shadowOf(room.getApplication()).getLatestPopupWindow() != null
                && AppTestSupport.texts(Shadows.shadowOf(room.getApplication()).getLatestPopupWindow().getContentView()).contains("停播"));
        assertEquals("live", RoomController.getInstance().getRoomManager().getRoomType());
        AppTestSupport.waitUntil(() -> {
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            return "voice".equals(RoomController.getInstance().getRoomManager().getRoomType()) && shown(R.id.room_more_voice) != null;
        });
    }

    /** 安安 opens her voice room and goes live from it. */
    private void goLiveFromVoiceRoom() throws Exception {
        AppTestSupport.signIn(10008, "seed-token-10008", 2);
        open(from -> RoomController.getInstance().startVoiceRoom(from));
        RoomController.getInstance().getBaseRoomHelper().changeToLive();
        ((android.widget.CheckBox) room.findViewById(R.id.checkbox_agreement)).setChecked(true);
        room.findViewById(R.id.button_start).performClick();
        AppTestSupport.waitUntil(() -> "live".equals(RoomController.getInstance().getRoomManager().getRoomType()));
    }
}
