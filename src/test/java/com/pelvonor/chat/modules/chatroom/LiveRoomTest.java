package com.pelvonor.chat.modules.chatroom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.time.Duration;

import com.pelvonor.chat.AppTestSupport;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;
import com.pelvonor.chat.MyApplication;
import com.pelvonor.chat.config.preference.ImageRes;
import com.pelvonor.chat.modules.chatroom.adapter.TrueLoveRankAdapter;
import com.pelvonor.chat.modules.dynamic.DynamicTest;
import com.pelvonor.chat.modules.room.Helper.WidgetsHelper;
import com.pelvonor.chat.modules.room.activities.BaseRoomActivity;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.quezhao.huakui.R;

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

/** In 糖糖's live room 10003 as 阿杰 (10002), who does not follow her yet. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LiveRoomTest {
    @BeforeClass
    public static void servers() {
        AppTestSupport.server();
    }

    private static WidgetsHelper enterLiveRoom() {
        AppTestSupport.signIn(10002, "seed-token-10002", 1);
        MyApplication.flag = 0;
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        RoomController.getInstance().startVoiceRoom(from, "10003");
        Intent started = Shadows.shadowOf(from).getNextStartedActivity();
        Robolectric.buildActivity(BaseRoomActivity.class, started).setup();
        AppTestSupport.waitUntil(() -> RoomController.getInstance().isRoomIn() && RoomController.getInstance().getBaseRoomHelper().getARoomPresenter() != null);
        // A test that ended while the chat server connected would leave the next one unconnected: each waits for the room topic.
        RoomChatTest.waitForRoomTopic();
        return (WidgetsHelper) RoomController.getInstance().getBaseRoomHelper().getARoomPresenter().getWidgetsHelper();
    }

    /** The follow button of the top bar: the room reads that he followed, and the button goes. */
    @Test
    public void followAnchor() throws Exception {
        WidgetsHelper widgets = enterLiveRoom();
        View follow = widgets.getRoomUserList().findViewById(R.id.button_fav);
        follow.performClick();
        AppTestSupport.waitUntil(() -> RuntimeEnvironment.getApplication().getString(R.string.do_fav_tips_ok).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, DynamicTest.api(10002, "user/info", "infos=is_fav&uid=10003").getIntValue("is_fav"));
        RoomChatTest.chatShowsSoon("关注了主播");
        AppTestSupport.waitUntil(() -> !follow.isShown());
    }

    /** 老王's cars lift 糖糖's charm past her next live level: the room plays the level-up and shows her new level's badge. */
    @Test
    public void anchorLevelsUpFromGifts() throws Exception {
        WidgetsHelper widgets = enterLiveRoom();
        RoomChatTest.waitForRoomTopic();
        long need = DynamicTest.api(10003, "user/info", "uid=10003&infos=live_next_level_need_money").getLongValue("live_next_level_need_money");
        assertEquals("ok", DynamicTest.api(10004, "gift-log/create", "gift_id=2&to_uid=10003&roomid=10003&number=" + (need + 999) / 1000).getString("status"));
        AppTestSupport.waitUntil(() -> RoomController.getInstance().getRoomManager().getRoomStateInfo().getLive_level() == 3
                && widgets.getRoomLevelUpview().isShown());
        ImageView badge = widgets.getRoomUserList().findViewById(R.id.imageView_level);
        assertEquals(ImageRes.imageLiveLevelRes[3], Shadows.shadowOf(badge.getDrawable()).getCreatedFromResId());
    }

    /**
     * The action list's controls lie above the chat, in the window; past four activity icons 更多 opens the rest with 收起,
     * which folds them back to 更多. 阿杰's finger on his own entry line in the chat opens his card. A viewer has no PK icon.
     */
    @Test
    public void chatRowsTakeTheirOwnTaps() {
        WidgetsHelper widgets = enterLiveRoom();
        int[] chat = new int[2];
        widgets.getRoomMessageList().getLocationInWindow(chat);
        for (int id : new int[]{R.id.textView_jifen, R.id.text_fans_group_name, R.id.room_action_more}) {
            View control = widgets.getRoomActionList().findViewById(id);
            int[] at = new int[2];
            control.getLocationInWindow(at);
            assertTrue(AppTestSupport.inWindow(control) && at[1] + control.getHeight() <= chat[1]);
        }
        assertTrue(!widgets.getRoomActionList().findViewById(R.id.room_pk).isShown());
        View more = widgets.getRoomActionList().findViewById(R.id.room_action_more);
        View fold = widgets.getRoomActionList().findViewById(R.id.room_action_fold);
        ViewGroup shrink = widgets.getRoomActionList().findViewById(R.id.room_action_shrink);
        assertTrue(!fold.isShown() && !shrink.isShown());
        AppTestSupport.tap(more);
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(!more.isShown() && AppTestSupport.inWindow(shrink.getChildAt(0)) && AppTestSupport.inWindow(fold));
        AppTestSupport.tap(fold);
        assertTrue(AppTestSupport.inWindow(more) && !fold.isShown() && !shrink.isShown());
        RoomChatTest.chatShowsSoon("来捧场了!");
        AppTestSupport.tap((View) DynamicTest.findText(widgets.getRoomMessageList(), "来捧场了!").getParent());
        AppTestSupport.waitUntil(() -> Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
        RoomChatTest.showsSoon(Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "阿杰");
    }

    /** 阿杰 shares the room to WeChat from the bottom bar's share sheet: the WeChat stand-in is not installed. */
    @Test
    public void shareRoomToWechat() {
        WidgetsHelper widgets = enterLiveRoom();
        // The server answers only after the sheet's first layout, as a far one does: its reward row shows in the window then.
        com.android.volley.RequestQueue queue = com.pelvonor.chat.http.MySingleton.getInstance().getRequestQueue();
        queue.stop();
        widgets.getRoomMessageList().findViewById(R.id.room_share).performClick();
        AppTestSupport.waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.ll_share_wechat) != null);
        Dialog sheet = ShadowDialog.getLatestDialog();
        RecyclerView rewards = sheet.findViewById(R.id.share_recyclerview);
        AppTestSupport.waitUntil(rewards::isLaidOut);
        queue.start();
        AppTestSupport.waitUntil(() -> rewards.getChildCount() > 0 && AppTestSupport.inWindow(rewards.getChildAt(0)));
        sheet.findViewById(R.id.ll_share_wechat).performClick();
        AppTestSupport.waitUntil(() -> "请先安装微信".equals(ShadowToast.getTextOfLatestToast()) && !sheet.isShowing());
    }

    /** 阿杰 taps the room's zone label: the picker shows the live zones, 糖糖's own (聊天) picked with its rooms. */
    @Test
    public void zonePickerShowsTheLiveZones() {
        WidgetsHelper widgets = enterLiveRoom();
        AppTestSupport.tap(widgets.getRoomUserList().findViewById(R.id.imageview_room_zone));
        AppTestSupport.waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.dialog_recyclerview) != null);
        View zones = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        RoomChatTest.showsSoon(zones, "大熊");
        // The strip shows both zones side by side; the picked one's white name sits on its zone's colour.
        RecyclerView strip = zones.findViewById(R.id.dialog_recyclerview);
        RoomChatTest.showsSoon(strip, "聊天");
        RoomChatTest.showsSoon(strip, "唱歌");
        View picked = (View) DynamicTest.findText(strip, "聊天").getParent();
        assertEquals(R.id.item_bg, picked.getId());
        assertEquals(0xff7b68ee, ((GradientDrawable) picked.getBackground()).getColor().getDefaultColor());
    }

    /** Taps the fan club's name in the room's badge; waits for the club's join dialog, its button text loaded. */
    private static Dialog openClub(WidgetsHelper widgets) {
        AppTestSupport.tap(widgets.getRoomActionList().findViewById(R.id.text_fans_group_name));
        AppTestSupport.waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.text_bottom_btn) != null
                && ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.text_bottom_btn)).getText().toString().endsWith("真爱团"));
        return ShadowDialog.getLatestDialog();
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void fanClubRank() throws Exception {
        assertEquals("ok", DynamicTest.api(10004, "club/join", "to_uid=10003").getString("status"));
        WidgetsHelper widgets = enterLiveRoom();
        openClub(widgets).findViewById(R.id.image_rank).performClick();
        // The club rank page's list (the pager's third page) gets its rows; the first row shows 老王.
        AppTestSupport.waitUntil(() -> {
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return rankRows() != null && rankRows().getItemCount() > 0;
        });
        RecyclerView.Adapter rows = rankRows();
        RecyclerView.ViewHolder row = rows.createViewHolder(new FrameLayout(RuntimeEnvironment.getApplication()), rows.getItemViewType(0));
        rows.bindViewHolder(row, 0);
        assertEquals("老王", ((TextView) row.itemView.findViewById(R.id.text_name)).getText().toString());
    }

    private static RecyclerView.Adapter rankRows() {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            View list = d.isShowing() ? d.findViewById(R.id.fragment_ranking_recyclerview) : null;
            if (list != null && ((LRecyclerViewAdapter) ((RecyclerView) list).getAdapter()).getInnerAdapter() instanceof TrueLoveRankAdapter) {
                return ((LRecyclerViewAdapter) ((RecyclerView) list).getAdapter()).getInnerAdapter();
            }
        }
        return null;
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void joinFanClub() throws Exception {
        WidgetsHelper widgets = enterLiveRoom();
        assertEquals("糖糖家", ((TextView) widgets.getRoomActionList().findViewById(R.id.text_fans_group_name)).getText().toString());
        long coins = DynamicTest.api(10002, "user/info", "infos=coins").getLongValue("coins");
        assertEquals("加入真爱团", ((TextView) openClub(widgets).findViewById(R.id.text_bottom_btn)).getText().toString());
        Dialog join = openClub(widgets);
        // The club dialog has its own opaque background: its texts do not print over the room.
        assertEquals(255, ((ViewGroup) join.findViewById(android.R.id.content)).getChildAt(0).getBackground().getAlpha());
        // The anchor's card: 糖糖's wealth badge shows her wealth level (1), not her live level (2).
        ImageView wealth = join.findViewById(R.id.image_level_two);
        AppTestSupport.waitUntil(() -> wealth.getDrawable() != null);
        assertEquals(ImageRes.imageWealthRes[1], Shadows.shadowOf(wealth.getDrawable()).getCreatedFromResId());
        join.findViewById(R.id.text_bottom_btn).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).findViewById(R.id.yes).performClick();
        AppTestSupport.waitUntil(() -> !join.isShowing());
        assertEquals("1", DynamicTest.api(10002, "user/info", "infos=is_join_club&uid=10003").getString("is_join_club"));
        assertEquals(coins - 100, DynamicTest.api(10002, "user/info", "infos=coins").getLongValue("coins"));
    }
}
