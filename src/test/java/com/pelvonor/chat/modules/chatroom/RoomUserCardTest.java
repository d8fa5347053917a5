package com.pelvonor.chat.modules.chatroom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.view.View;
import android.widget.PopupWindow;

import java.lang.reflect.Field;

import com.pelvonor.chat.AppTestSupport;
import com.pelvonor.chat.customview.dialog.ReceiveRewardDialog;
import com.pelvonor.chat.modules.chatroom.widget.RoomSeatPopwindow;
import com.pelvonor.chat.modules.chatroom.widget.dialog.RoomSignInDialog;
import com.pelvonor.chat.modules.dynamic.DynamicTest;
import com.pelvonor.chat.modules.room.Helper.AWidgetsHelper;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.quezhao.huakui.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The user card in 阿杰's voice room 10002, as 小雨 (10001) whom the anchor made an admin. */
@RunWith(RobolectricTestRunner.class)
public class RoomUserCardTest {
    @BeforeClass
    public static void servers() throws Exception {
        AppTestSupport.server();
        assertEquals("ok", DynamicTest.api(10002, "room/set-admin", "id=10002&uid=10001").getString("status"));
    }

    /**
     * 小雨 opens the card of uid, who holds no seat, the way the room's widgets do for a tapped user
     * (a chat line taps through AWidgetsHelper.showUserInfoPopWindow once the mic list is loaded).
     */
    private static View openCard(long uid, String nickname) throws ReflectiveOperationException {
        RoomChatTest.enterRoom(10001);
        AWidgetsHelper widgets = RoomController.getInstance().getBaseRoomHelper().getARoomPresenter().getWidgetsHelper();
        widgets.showSeatUserPopWindow(uid, null, -1);
        PopupWindow card = (PopupWindow) field(field(widgets, AWidgetsHelper.class, "roomSeatPopwindow"), RoomSeatPopwindow.class, "popupWindow");
        assertTrue(card.isShowing());
        RoomChatTest.showsSoon(card.getContentView(), nickname);
        return card.getContentView();
    }

    private static Object field(Object o, Class<?> c, String name) throws ReflectiveOperationException {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    private static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).findViewById(R.id.yes).performClick();
    }

    @Test
    public void followFromCard() throws Exception {
        View card = openCard(10007, "大熊");
        card.findViewById(R.id.btn_fav).performClick();
        AppTestSupport.waitUntil(() -> RuntimeEnvironment.getApplication().getString(R.string.do_fav_tips_ok).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, DynamicTest.api(10001, "user/info", "infos=is_fav&uid=10007").getIntValue("is_fav"));
    }

    /** A listener's card shows the user's buttons only: none of the owner's, the anchor's, the PK host's or the staff's, and no loading text. */
    @Test
    public void listenerCardShowsTheUsersButtons() throws Exception {
        View card = openCard(10007, "大熊");
        AppTestSupport.waitUntil(() -> card.findViewById(R.id.btn_chat).isShown());
        assertNotNull(card.getBackground()); // the card hides the room behind it
        for (int id : new int[]{R.id.room_user_loading_text, R.id.tv_start_live, R.id.btn_anchor_chat, R.id.btn_pk_roomin, R.id.btn_close_all,
                R.id.btn_closure, R.id.btn_stop_live}) {
            assertFalse(card.findViewById(id).isShown());
        }
        // 备注名: a finger on its button opens the remark dialog.
        AppTestSupport.tap(card.findViewById(R.id.image_remarks));
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm).isShown());
    }

    @Test
    public void adminKicksFromCard() throws Exception {
        View card = openCard(10004, "老王");
        card.findViewById(R.id.btn_kick).performClick();
        confirm();
        AppTestSupport.waitUntil(() -> "踢出成功！".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("kicked", DynamicTest.api(10004, "room/send", "id=10002&content=again").getString("err_code"));
        // The room shows the notice, and the messages after it.
        RoomChatTest.chatShowsSoon("老王 被踢出房间");
        RoomChatTest.send(R.id.input_top_chat, "继续聊天");
        RoomChatTest.chatShowsSoon("继续聊天");
    }

    /** Lily listens in the room: 小雨 @s her from her card. */
    @Test
    public void mentionFromCard() throws Exception {
        assertEquals("ok", DynamicTest.api(10005, "room/in", "id=10002").getString("status"));
        View card = openCard(10005, "Lily");
        View at = card.findViewById(R.id.btn_at);
        AppTestSupport.waitUntil(() -> {
            at.performClick();
            ShadowLooper.idleMainLooper();
            return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.editTextMessage) != null;
        });
        assertEquals("@Lily ", ((android.widget.EditText) ShadowDialog.getLatestDialog().findViewById(R.id.editTextMessage)).getText().toString());
    }

    @Test
    public void adminMutesFromCard() throws Exception {
        View card = openCard(10008, "安安");
        card.findViewById(R.id.btn_gag).performClick();
        confirm();
        AppTestSupport.waitUntil(() -> "禁言成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("shut_up", DynamicTest.api(10008, "room/send", "id=10002&content=again").getString("err_code"));
    }

    /** On the anchor's card 小雨 checks in once a day: the prize shows and comes to her coins; then the button is gone. */
    @Test
    public void checkInOnAnchorCard() throws Exception {
        long before = RoomChatTest.coins(10001);
        View card = openCard(10002, "阿杰");
        View sign = card.findViewById(R.id.btn_sign);
        assertTrue(sign.isShown());
        sign.performClick();
        confirm();
        AppTestSupport.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof RoomSignInDialog);
        RoomChatTest.showsSoon(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "x10");
        assertEquals(before + 10, RoomChatTest.coins(10001));
        View loading = openCard(10002, "阿杰").findViewById(R.id.room_user_loading_layout);
        AppTestSupport.waitUntil(() -> loading.getVisibility() == View.GONE);
        assertEquals(View.GONE, sign.getVisibility());
    }

    /** 小雨 opens the room tasks from her own card and takes the prize of the daily login task. */
    @Test
    public void roomTaskPrize() throws Exception {
        long before = RoomChatTest.coins(10001);
        View card = openCard(10001, "小雨");
        card.findViewById(R.id.btn_task).performClick();
        ShadowLooper.idleMainLooper();
        View tasks = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        RoomChatTest.showsSoon(tasks, "每日登录");
        DynamicTest.findText(tasks, "领取").performClick();
        AppTestSupport.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof ReceiveRewardDialog);
        assertEquals(before + 10, RoomChatTest.coins(10001));
    }
}
