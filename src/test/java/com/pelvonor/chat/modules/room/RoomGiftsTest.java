package com.pelvonor.chat.modules.room;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.Rect;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;

import com.pelvonor.chat.AppTestSupport;
import com.pelvonor.chat.modules.chatroom.helper.ResourceHelper;
import com.pelvonor.chat.modules.dynamic.DynamicTest;
import com.quezhao.huakui.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

/** Gifts sent in a room (store, bag, egg), their effect in the room, and the closed seats of the mic list. */
@RunWith(RobolectricTestRunner.class)
public class RoomGiftsTest extends RoomScreen {
    /**
     * The sent gift takes its price and shows in the room's chat as a row that names its receiver. A rose is a combo
     * gift: tapped twice more during the panel's countdown (连送), the three make one row that counts them, x3.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void sentGiftShowsInTheRoom() throws Exception {
        enter(10004, "10003");
        long coins = field(10004, "coins");
        Dialog panel = giftPanel();
        List<String> heard = new CopyOnWriteArrayList<>();
        com.android.volley.RequestQueue.RequestEventListener ear = AppTestSupport.hear(heard);
        send(panel, R.id.gift_layout_radio_gift, "玫瑰");
        for (int i = 0; i < 2; i++) {
            // a finger taps again once the last send has gone through: sent at once, the three could reach the server
            // and come back in any order
            long sent = i + 1;
            AppTestSupport.waitUntil(() -> heard.stream().filter(url -> url.contains("gift-log/create")).count() == sent);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            AppTestSupport.tap(shownIn(panel.getWindow().getDecorView(), R.id.button_count_down));
        }
        com.pelvonor.chat.http.MySingleton.getInstance().getRequestQueue().removeRequestEventListener(ear);
        AppTestSupport.waitUntil(() -> shows("玫瑰x3") && shown(R.id.msg_gift_name) != null);
        assertEquals(coins - 30, field(10004, "coins"));
        View row = (View) shown(R.id.msg_gift_name).getParent();
        assertEquals("老王\n送给 \n糖糖\n玫瑰x3\n", AppTestSupport.texts(row));
        assertTrue(AppTestSupport.inWindow(shown(R.id.msg_to_nickname)));
    }

    /** Another viewer's gift arrives over MQTT (room_gift_msg) and shows in the list. */
    @Test
    public void othersGiftArrivesOverMqtt() throws Exception {
        enter(10004, "10001");
        com.pelvonor.chat.modules.chatroom.RoomChatTest.waitForRoomTopic();
        assertEquals("ok", DynamicTest.api(10007, "gift-log/create", "gift_id=1&to_uid=10001&roomid=10001&number=1").getString("status"));
        AppTestSupport.waitUntil(() -> shows("玫瑰"));
    }

    /**
     * 骑士大人, a knight, gives a rose in 小雨's room: its gift row is the noble one, with his name. Once it has gone,
     * 大熊's rose takes the same row, which shows his plain part alone; 阿杰's rose shows in the next row meanwhile.
     * A row is one row high, below the action list's 更多 and the 收起 that it opens.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void giftRowsOfSendersInTurn() throws Exception {
        enter(10004, "10001");
        com.pelvonor.chat.modules.chatroom.RoomChatTest.waitForRoomTopic();
        rose(20008);
        View[] name = new View[1];
        AppTestSupport.waitUntil(() -> shown(R.id.gift_one) != null
                && (name[0] = DynamicTest.findText(shown(R.id.gift_one), "骑士大人")) != null);
        assertEquals(R.id.noble_nickname, name[0].getId());
        View first = shown(R.id.gift_one);
        assertTrue(first.getHeight() < 60 * room.getResources().getDisplayMetrics().density && apart(first, shown(R.id.room_action_more)));
        AppTestSupport.tap(shown(R.id.room_action_more));
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertTrue(apart(first, shown(R.id.room_action_fold)));
        AppTestSupport.waitUntil(() -> !first.isShown());
        rose(10007);
        AppTestSupport.waitUntil(() -> DynamicTest.findText(first, "大熊") != null);
        assertFalse(AppTestSupport.texts(first).contains("骑士大人"));
        rose(10002);
        AppTestSupport.waitUntil(() -> shown(R.id.gift_two) != null && (name[0] = DynamicTest.findText(shown(R.id.gift_two), "阿杰")) != null);
        assertTrue(AppTestSupport.inWindow(name[0]));
        assertTrue(AppTestSupport.inWindow(DynamicTest.findText(first, "大熊")));
    }

    /** Whether the two views' places in the window do not meet. */
    private static boolean apart(View a, View b) {
        int[] at = new int[2];
        int[] bt = new int[2];
        a.getLocationInWindow(at);
        b.getLocationInWindow(bt);
        return !Rect.intersects(new Rect(at[0], at[1], at[0] + a.getWidth(), at[1] + a.getHeight()),
                new Rect(bt[0], bt[1], bt[0] + b.getWidth(), bt[1] + b.getHeight()));
    }

    private static void rose(long from) throws Exception {
        assertEquals("ok", DynamicTest.api(from, "gift-log/create", "gift_id=1&to_uid=10001&roomid=10001&number=1").getString("status"));
    }

    /** 大熊 gives a car in 糖糖's room: the runway of 老王's room (小鹿's) shows who gave what to whom. */
    @Test
    public void luxuryGiftRunsOnEveryRoomsRunway() throws Exception {
        enter(10004, "10006");
        com.pelvonor.chat.modules.chatroom.RoomChatTest.waitForRoomTopic();
        assertEquals("ok", DynamicTest.api(10007, "room/in", "id=10003").getString("status"));
        assertEquals("ok", DynamicTest.api(10007, "gift-log/create", "gift_id=2&to_uid=10003&roomid=10003&number=1").getString("status"));
        AppTestSupport.waitUntil(() -> shown(R.id.room_luxury_paodao_sender) != null
                && "大熊".equals(((TextView) shown(R.id.room_luxury_paodao_sender)).getText().toString()));
        assertEquals("糖糖", ((TextView) shown(R.id.room_luxury_paodao_to)).getText().toString());
        assertEquals("跑车", ((TextView) shown(R.id.room_luxury_paodao_gift_name)).getText().toString());
    }

    /**
     * 老王 gives 跑车 and then 烟花: once the effect pack is in (its first effect gift fetches it), the effect plays over the room.
     * The price under a gift's picture in its cell shows whole: in the window, as high as its text.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void effectGiftPlaysItsEffect() throws Exception {
        enter(10004, "10003");
        Dialog panel = giftPanel();
        send(panel, R.id.gift_layout_radio_gift, "跑车");
        TextView price = (TextView) DynamicTest.findText(panel.getWindow().getDecorView(), "1,000金币");
        assertTrue(AppTestSupport.inWindow(price) && price.getHeight() >= price.getLayout().getHeight());
        AppTestSupport.waitUntil(() -> ResourceHelper.getInstance().isResourceReady("gift_effect"));
        send(giftPanel(), R.id.gift_layout_radio_gift, "烟花");
        AppTestSupport.waitUntil(() -> shown(R.id.animation_view) != null);
    }

    /**
     * 官方客服, who has no coins, gives a rose: the recharge sheet opens with its title above 确定 and the seed's pay type
     * named in its row; 确定 goes on to Alipay, which leaves the payment unpaid.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void tooFewCoinsOpensTheRechargeDialog() throws Exception {
        enter(10000, "10003");
        send(giftPanel(), R.id.gift_layout_radio_gift, "玫瑰");
        Dialog[] sheet = new Dialog[1];
        AppTestSupport.waitUntil(() -> (sheet[0] = ShadowDialog.getShownDialogs().stream().filter(d -> d.isShowing()
                && d.findViewById(R.id.tv_no_money) != null
                && "金币不足，请先充值".equals(((TextView) d.findViewById(R.id.tv_no_money)).getText().toString()))
                .findFirst().orElse(null)) != null);
        assertEquals(0, field(10000, "coins"));
        View[] alipay = new View[1];
        AppTestSupport.waitUntil(() -> (alipay[0] = DynamicTest.findText(sheet[0].findViewById(R.id.RecyclerView_charge_type), "支付宝")) != null);
        assertTrue(AppTestSupport.inWindow(alipay[0]));
        View title = sheet[0].findViewById(R.id.tv_no_money);
        View ok = sheet[0].findViewById(R.id.textView_ok);
        int[] titleAt = new int[2];
        int[] okAt = new int[2];
        title.getLocationInWindow(titleAt);
        ok.getLocationInWindow(okAt);
        assertTrue(AppTestSupport.inWindow(title) && titleAt[1] + title.getHeight() <= okAt[1]);
        AppTestSupport.tap(ok);
        AppTestSupport.waitUntil(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, field(10000, "coins"));
    }

    /** A gift from the bag costs no coins and takes one from the bag. */
    @Test
    public void sendGiftFromTheBag() throws Exception {
        enter(10004, "10006");
        long coins = field(10004, "coins");
        int before = bagCount(10004, "1");
        send(giftPanel(), R.id.gift_layout_radio_bag, "玫瑰");
        AppTestSupport.waitUntil(() -> shows("玫瑰"));
        assertEquals(before - 1, bagCount(10004, "1"));
        assertEquals(coins, field(10004, "coins"));
    }

    /** 老王 opens the gift pack of his bag: it shows its gifts, and opening it puts them in the bag in its place. */
    @Test
    public void openAGiftPackFromTheBag() throws Exception {
        enter(10004, "10003");
        int roses = bagCount(10004, "1");
        Dialog panel = giftPanel();
        panel.findViewById(R.id.gift_layout_radio_bag).performClick();
        ViewPager pager = panel.findViewById(R.id.gift_gift_viewpager);
        View[] page = new View[1];
        AppTestSupport.waitUntil(() -> (page[0] = ((FragmentStatePagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem()).getView()) != null
                && DynamicTest.findText(page[0], "新手礼包") != null);
        tap(page[0], "新手礼包");
        View button = page[0].findViewById(R.id.button_send_gift);
        assertEquals("打开", ((TextView) button).getText().toString());
        button.performClick();
        PopupWindow pack = Shadows.shadowOf(room.getApplication()).getLatestPopupWindow();
        assertTrue(pack.isShowing());
        AppTestSupport.waitUntil(() -> DynamicTest.findText(pack.getContentView(), "话筒") != null);
        pack.getContentView().findViewById(R.id.tv_open).performClick();
        AppTestSupport.waitUntil(() -> !pack.isShowing());
        assertEquals(roses + 10, bagCount(10004, "1"));
        assertEquals(0, bagCount(10004, "401"));
    }

    @Test
    public void sendAnEgg() throws Exception {
        enter(10004, "10001");
        long coins = field(10004, "coins");
        send(giftPanel(), R.id.gift_layout_radio_egg, "金蛋");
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
