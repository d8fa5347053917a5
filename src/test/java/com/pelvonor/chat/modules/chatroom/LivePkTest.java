package com.pelvonor.chat.modules.chatroom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;

import com.pelvonor.chat.AppTestSupport;
import com.pelvonor.chat.MyApplication;
import com.pelvonor.chat.modules.dynamic.DynamicTest;
import com.pelvonor.chat.modules.room.Helper.PkRoomHelper;
import com.pelvonor.chat.modules.room.Helper.WidgetsHelper;
import com.pelvonor.chat.modules.room.activities.BaseRoomActivity;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.quezhao.huakui.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The anchor's side of a live room: PK between 糖糖 (10003, this app, in her own live room) and 小雨
 * (10001, in hers, acting through the server), and a refused invitation; 小雨 founding her fan club.
 */
@RunWith(RobolectricTestRunner.class)
public class LivePkTest {
    @BeforeClass
    public static void servers() {
        AppTestSupport.server();
    }

    /** The anchor opens the own live room (it is live already). */
    private static void openOwnRoom(long uid) {
        AppTestSupport.signIn(uid, "seed-token-" + uid, 2);
        MyApplication.flag = 0;
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        RoomController.getInstance().startVoiceRoom(from, String.valueOf(uid));
        Intent started = Shadows.shadowOf(from).getNextStartedActivity();
        Robolectric.buildActivity(BaseRoomActivity.class, started).setup();
        AppTestSupport.waitUntil(() -> RoomController.getInstance().isRoomIn() && RoomController.getInstance().isAnchor()
                && RoomController.getInstance().getBaseRoomHelper().getPkRoomHelper() != null);
    }

    private static PkRoomHelper broadcast() throws Exception {
        openOwnRoom(10003);
        RoomChatTest.waitForRoomTopic();
        assertEquals("ok", DynamicTest.api(10001, "room/in", "id=10001").getString("status"));
        return RoomController.getInstance().getBaseRoomHelper().getPkRoomHelper();
    }

    /** 小雨 invites; 糖糖 accepts from the answer dialog and both rooms switch to the PK view. */
    @Test
    public void acceptPkInvite() throws Exception {
        PkRoomHelper pk = broadcast();
        assertEquals("ok", DynamicTest.api(10001, "pk/apply", "to_uid=10003").getString("status"));
        AppTestSupport.waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.dialog_pk_accept) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_pk_accept).performClick();
        AppTestSupport.waitUntil(pk::isPKMode);
        assertNotNull(pk.getPkRoomFragment());
        assertEquals(10001, RoomController.getInstance().getRoomManager().getPkHostUid());
    }

    /** 大熊 (10007, this app, in his live room) invites 小鹿 (10006, in hers), who says no: he is told she is busy. */
    @Test
    public void refusedPkInvite() throws Exception {
        openOwnRoom(10007);
        RoomChatTest.waitForRoomTopic();
        assertEquals("ok", DynamicTest.api(10006, "room/in", "id=10006").getString("status"));
        assertEquals("ok", DynamicTest.api(10007, "pk/apply", "to_uid=10006").getString("status"));
        assertEquals("ok", DynamicTest.api(10006, "pk/refuse", "to_uid=10007").getString("status"));
        AppTestSupport.waitUntil(() -> "对方正忙".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** 小雨 has no fan club yet: her club badge opens the naming dialog; the club waits for review. */
    @Test
    public void createFanClub() throws Exception {
        openOwnRoom(10001);
        WidgetsHelper widgets = (WidgetsHelper) RoomController.getInstance().getBaseRoomHelper().getARoomPresenter().getWidgetsHelper();
        widgets.getRoomActionList().findViewById(R.id.linearLayout_fans_group).performClick();
        AppTestSupport.waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.dialog_edittext) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.dialog_edittext)).setText("雨滴");
        dialog.findViewById(R.id.text_sure).performClick();
        AppTestSupport.waitUntil(() -> !dialog.isShowing());
        JSONObject club = DynamicTest.api(10001, "user/info", "infos=club_data").getJSONObject("club_data");
        assertEquals("雨滴", club.getString("name"));
        assertEquals("0", club.getString("state"));
    }
}
