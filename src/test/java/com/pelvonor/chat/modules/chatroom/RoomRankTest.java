package com.pelvonor.chat.modules.chatroom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;
import com.pelvonor.chat.AppTestSupport;
import com.pelvonor.chat.MyApplication;
import com.pelvonor.chat.UserHelper;
import com.pelvonor.chat.model.RankListBean;
import com.pelvonor.chat.modules.chatroom.activity.TeacherRewardActivity;
import com.pelvonor.chat.modules.chatroom.fragment.RoomFansRankFragment;
import com.pelvonor.chat.modules.chatroom.fragment.RoomRankDialog;
import com.pelvonor.chat.modules.chatroom.fragment.RoomSignRankFragment;
import com.pelvonor.chat.modules.chatroom.widget.RoomSeatPopwindow;
import com.pelvonor.chat.modules.room.Helper.AWidgetsHelper;
import com.pelvonor.chat.modules.chatroom.widget.dialog.RoomTeacherRewardDialog;
import com.pelvonor.chat.modules.chatroom.widget.dialog.RoomTeacherWinSuccessDialog;
import com.pelvonor.chat.modules.dynamic.DynamicTest;
import com.pelvonor.chat.modules.me.DiamondRankActivity;
import com.pelvonor.chat.modules.room.Helper.WidgetsHelper;
import com.pelvonor.chat.modules.room.activities.BaseRoomActivity;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.quezhao.huakui.R;

import java.lang.reflect.Field;
import java.util.ArrayList;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * In 阿雪's live room (30011): its contribution rank, the diamond rank from the room's icon, and the
 * invite rank's prize for its winner 阿山 (30005); in 阿草's (30002): her fan club's rank from her card
 * and her club's members in the audience strip.
 */
@RunWith(RobolectricTestRunner.class)
public class RoomRankTest {
    @BeforeClass
    public static void servers() {
        AppTestSupport.server();
    }

    private static BaseRoomActivity enterRoom(long uid, int gender) {
        return enterRoom(uid, gender, "30011");
    }

    private static BaseRoomActivity enterRoom(long uid, int gender, String roomId) {
        AppTestSupport.signIn(uid, "seed-token-" + uid, gender);
        MyApplication.flag = 0;
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        RoomController.getInstance().startVoiceRoom(from, roomId);
        Intent started = Shadows.shadowOf(from).getNextStartedActivity();
        BaseRoomActivity room = Robolectric.buildActivity(BaseRoomActivity.class, started).setup().get();
        AppTestSupport.waitUntil(() -> RoomController.getInstance().isRoomIn() && RoomController.getInstance().getBaseRoomHelper().getARoomPresenter() != null);
        RoomChatTest.waitForRoomTopic();
        return room;
    }

    /** 阿木 (30003, this app) gives one rose, 阿水 (30004) five: the room's rank puts 阿水 first, 阿木 second. */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void contributionRank() throws Exception {
        BaseRoomActivity room = enterRoom(30003, 1);
        assertEquals("ok", DynamicTest.api(30003, "gift-log/create", "gift_id=1&to_uid=30011&roomid=30011&number=1").getString("status"));
        assertEquals("ok", DynamicTest.api(30004, "gift-log/create", "gift_id=1&to_uid=30011&roomid=30011&number=5").getString("status"));
        WidgetsHelper widgets = (WidgetsHelper) RoomController.getInstance().getBaseRoomHelper().getARoomPresenter().getWidgetsHelper();
        // The contribution button shows while the owner's 显示收入 setting is on, as it is by default.
        View income = widgets.getRoomActionList().findViewById(R.id.textView_jifen);
        AppTestSupport.waitUntil(income::isShown);
        AppTestSupport.tap(income);
        AppTestSupport.waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.fragment_ranking_recyclerview) != null
                && rows(ShadowDialog.getLatestDialog()).getItemCount() == 2);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0).getBackground());
        RecyclerView.Adapter rows = rows(dialog);
        RecyclerView.ViewHolder first = rows.createViewHolder(new FrameLayout(dialog.getContext()), rows.getItemViewType(0));
        rows.bindViewHolder(first, 0);
        assertEquals("阿水", ((TextView) first.itemView.findViewById(R.id.rank_list_name)).getText().toString());
        // Below the list, the user's own row: second, with what he gave.
        ViewGroup page = (ViewGroup) dialog.findViewById(R.id.fragment_ranking_recyclerview).getParent();
        StringBuilder mine = new StringBuilder();
        for (int i = 0; i < page.getChildCount(); i++) {
            if (page.getChildAt(i) instanceof TextView) {
                mine.append(((TextView) page.getChildAt(i)).getText()).append('|');
            }
        }
        assertTrue(mine.toString(), mine.toString().startsWith("2|阿木|贡献 10|"));
        // Where the server marks the own place's prize as not to be claimed (button_click other than 1), its
        // button is dimmed and takes no tap: on this page and on the check-in page beside it.
        RankListBean.RankBean.ListBean dimmed = JSON.parseObject("{\"uid\":30003,\"rank\":\"2\",\"title\":\"阿木\","
                + "\"button_text\":\"已领取\",\"button_click\":\"0\"}", RankListBean.RankBean.ListBean.class);
        RoomFansRankFragment fans = rankPage(room, RoomFansRankFragment.class);
        fans.setMyRank(dimmed);
        assertTrue(ownPrizeButton(fans).isShown());
        assertFalse(ownPrizeButton(fans).isClickable());
        AppTestSupport.waitUntil(() -> rankPage(room, RoomSignRankFragment.class) != null
                && AppTestSupport.texts(rankPage(room, RoomSignRankFragment.class).getView()).contains("签到"));
        RoomSignRankFragment checkIn = rankPage(room, RoomSignRankFragment.class);
        checkIn.setMyRank(dimmed);
        assertTrue(ownPrizeButton(checkIn).isShown());
        assertFalse(ownPrizeButton(checkIn).isClickable());
    }

    /** 小雨 (10001) turns her 显示收入 off: 老王 in her room sees no income. */
    @Test
    public void noIncomeWhenTheOwnerHidesIt() throws Exception {
        assertEquals("ok", DynamicTest.api(10001, "user-setting/create", "key=show_income&value=0").getString("status"));
        try {
            enterRoom(10004, 1, "10001");
            TextView income = ((WidgetsHelper) RoomController.getInstance().getBaseRoomHelper().getARoomPresenter().getWidgetsHelper())
                    .getRoomActionList().findViewById(R.id.textView_jifen);
            AppTestSupport.waitUntil(() -> income.getText().length() > 0);
            assertFalse(income.isShown());
        } finally {
            DynamicTest.api(10001, "user-setting/create", "key=show_income&value=1");
        }
    }

    /**
     * In 阿雪's room 阿花 (30001) opens the diamond rank from the room's icon; 阿水 gives her twenty sports cars,
     * which puts her first among the women's diamonds: the rank's next poll shows her first place, and she takes its prize, once.
     */
    @Test
    public void diamondRankFromTheRoomIcon() throws Exception {
        BaseRoomActivity room = enterRoom(30001, 2);
        View icon = ((WidgetsHelper) RoomController.getInstance().getBaseRoomHelper().getARoomPresenter().getWidgetsHelper())
                .getRoomActionList().findViewById(R.id.room_action_1);
        AppTestSupport.waitUntil(icon::isShown);
        icon.performClick();
        Intent started = AppTestSupport.waitForStarted(room);
        assertEquals(DiamondRankActivity.class.getName(), started.getComponent().getClassName());
        Activity rank = Robolectric.buildActivity(DiamondRankActivity.class, started).setup().get();
        AppTestSupport.waitUntil(() -> "阿花".equals(((TextView) rank.findViewById(R.id.tv_diamond_rank_nickname)).getText().toString())
                && ((RecyclerView) rank.findViewById(R.id.rv_diamond_rank_list)).getAdapter().getItemCount() > 0);
        assertTrue(rank.findViewById(R.id.tv_no_coins).isShown() && !rank.findViewById(R.id.tv_get_coins).isShown());
        assertEquals("ok", DynamicTest.api(30004, "gift-log/create", "gift_id=2&to_uid=30001&roomid=30001&number=20").getString("status"));
        AppTestSupport.waitUntil(() -> rank.findViewById(R.id.iv_diamond_rank).isShown());
        // A place with a prize: its claim button alone, no second 领取 below it.
        assertTrue(rank.findViewById(R.id.tv_get_coins).isShown() && !rank.findViewById(R.id.tv_no_coins).isShown());
        long coins = RoomChatTest.coins(30001);
        rank.findViewById(R.id.tv_get_coins).performClick();
        AppTestSupport.waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.textView_num1) != null
                && "X5000".equals(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.textView_num1)).getText().toString()));
        assertEquals(coins + 5000, RoomChatTest.coins(30001));
        assertEquals("prize_claimed", DynamicTest.api(30001, "rank/get-diamond-prize", "").getString("err_code"));
    }

    /** A man opens the diamond rank from the room's icon: the women's list, without his own place, prize or claim. */
    @Test
    public void diamondRankHidesOwnPlaceFromMen() throws Exception {
        assertEquals("ok", DynamicTest.api(30004, "gift-log/create", "gift_id=1&to_uid=30001&roomid=30001&number=1").getString("status"));
        BaseRoomActivity room = enterRoom(30003, 1);
        AppTestSupport.waitUntil(() -> UserHelper.getInstance().getUser().getUid() == 30003); // the profile the room's entry reloads
        View icon = ((WidgetsHelper) RoomController.getInstance().getBaseRoomHelper().getARoomPresenter().getWidgetsHelper())
                .getRoomActionList().findViewById(R.id.room_action_1);
        AppTestSupport.waitUntil(icon::isShown);
        icon.performClick();
        Activity rank = Robolectric.buildActivity(DiamondRankActivity.class, AppTestSupport.waitForStarted(room)).setup().get();
        AppTestSupport.waitUntil(() -> ((RecyclerView) rank.findViewById(R.id.rv_diamond_rank_list)).getAdapter().getItemCount() > 0);
        assertFalse(rank.findViewById(R.id.ll_diamond_rank_hasCoins).isShown() || rank.findViewById(R.id.tv_get_coins).isShown()
                || rank.findViewById(R.id.tv_no_coins).isShown() || rank.findViewById(R.id.tv_diamond_rank_nickname).isShown());
    }

    /** 阿水, a member of 阿草's fan club, sits in her room's audience strip inside the club's ring. */
    @Test
    public void clubMemberWearsTheClubRingInTheAudienceStrip() {
        enterRoom(30004, 1, "30002");
        RecyclerView strip = ((WidgetsHelper) RoomController.getInstance().getBaseRoomHelper().getARoomPresenter().getWidgetsHelper())
                .getRoomUserList().findViewById(R.id.listView_audience);
        AppTestSupport.waitUntil(() -> strip.getAdapter().getItemCount() > 0);
        RecyclerView.Adapter rows = strip.getAdapter();
        boolean ring = false;
        for (int i = 0; i < rows.getItemCount(); i++) {
            RecyclerView.ViewHolder row = rows.createViewHolder(strip, rows.getItemViewType(i));
            rows.bindViewHolder(row, i);
            ImageView bg = row.itemView.findViewById(R.id.imageView_bg);
            ring |= Shadows.shadowOf(bg.getDrawable()).getCreatedFromResId() == R.drawable.fensiquanquan;
        }
        assertTrue(ring);
    }

    /**
     * 阿水 gave in 阿花's room (30001) before 阿木 enters it: its 收益 and top three show it, 阿水 first; 阿木 then
     * gives more, and the top three put 阿木 first, 阿水 second.
     */
    @Test
    public void topThreeGivers() throws Exception {
        assertEquals("ok", DynamicTest.api(30004, "room/in", "id=30001").getString("status"));
        long income = DynamicTest.api(30004, "gift-log/create", "gift_id=1&to_uid=30001&roomid=30001&number=1").getJSONObject("coin_log").getLongValue("to_uid_income");
        enterRoom(30003, 1, "30001");
        View actions = ((WidgetsHelper) RoomController.getInstance().getBaseRoomHelper().getARoomPresenter().getWidgetsHelper()).getRoomActionList();
        View first = actions.findViewById(R.id.room_user_fans_first_avator);
        AppTestSupport.waitUntil(() -> "img/avatar_30004.png".equals(first.getTag(R.id.fans_rank_avatar)));
        // 收益 reads the room's income from its entry on, as the gift counted it.
        assertEquals(String.valueOf(income), ((TextView) actions.findViewById(R.id.textView_jifen)).getText().toString());
        assertEquals("ok", DynamicTest.api(30003, "gift-log/create", "gift_id=1&to_uid=30001&roomid=30001&number=10").getString("status"));
        AppTestSupport.waitUntil(() -> "img/avatar_30003.png".equals(first.getTag(R.id.fans_rank_avatar)));
        assertEquals("img/avatar_30004.png", actions.findViewById(R.id.room_user_fans_second_avator).getTag(R.id.fans_rank_avatar));
    }

    /** The page of the room's rank dialog that is of the given class. */
    private static <T extends Fragment> T rankPage(BaseRoomActivity room, Class<T> page) {
        for (Fragment f : room.getSupportFragmentManager().getFragments()) {
            for (Fragment tab : f instanceof RoomRankDialog ? f.getChildFragmentManager().getFragments() : new ArrayList<Fragment>()) {
                if (page.isInstance(tab)) {
                    return page.cast(tab);
                }
            }
        }
        return null;
    }

    /** The button of the own place, beside a rank page's list. */
    private static View ownPrizeButton(Fragment page) {
        ViewGroup beside = (ViewGroup) page.getView().findViewById(R.id.fragment_ranking_recyclerview).getParent();
        for (int i = 0; i < beside.getChildCount(); i++) {
            if (beside.getChildAt(i).getId() == R.id.rank_list_btn) {
                return beside.getChildAt(i);
            }
        }
        return null;
    }

    private static RecyclerView.Adapter rows(Dialog dialog) {
        return ((LRecyclerViewAdapter) ((RecyclerView) dialog.findViewById(R.id.fragment_ranking_recyclerview)).getAdapter()).getInnerAdapter();
    }

    /**
     * 阿山 brought the most invitees yesterday: entering 阿霞's room (30012) he is shown the prize; from its
     * winners' list he claims it, once, and the list then shows it claimed.
     */
    @Test
    public void teacherPrize() throws Exception {
        BaseRoomActivity room = enterRoom(30005, 1, "30012");
        AppTestSupport.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof RoomTeacherRewardDialog
                && "阿山".equals(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_teacher_last_reward_name)).getText().toString()));
        Dialog prize = ShadowDialog.getLatestDialog();
        prize.findViewById(R.id.dialog_teacher_reward_list).performClick();
        Activity history = Robolectric.buildActivity(TeacherRewardActivity.class, Shadows.shadowOf(room).getNextStartedActivity()).setup().get();
        prize.dismiss();
        TextView claim = history.findViewById(R.id.teacher_reward_today_btn);
        AppTestSupport.waitUntil(() -> claim.isShown() && "领取".equals(claim.getText().toString())); // the top winner's row, once loaded
        long coins = DynamicTest.api(30005, "user/info", "infos=coins").getLongValue("coins");
        claim.performClick();
        AppTestSupport.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof RoomTeacherWinSuccessDialog && "已领取".equals(claim.getText().toString()));
        assertFalse(claim.isClickable()); // a claimed prize can't be tapped again
        assertEquals(coins + 500, DynamicTest.api(30005, "user/info", "infos=coins").getLongValue("coins"));
        String winnerId = DynamicTest.api(30005, "rank/invite-winner-history", "").getJSONArray("list").getJSONObject(0).getString("winner_id");
        assertEquals("prize_claimed", DynamicTest.api(30005, "rank/get-invite-winner-prize", "winner_id=" + winnerId).getString("err_code"));
    }

    /**
     * 阿水 (30004), a member of 阿草's fan club, opens 阿草's card in her room (30002): its club
     * button opens the club's rank page with his membership, no 加入 offered, where he wears the club's badge.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void wearClubBadgeFromAnchorCard() throws Exception {
        enterRoom(30004, 1, "30002");
        AWidgetsHelper widgets = RoomController.getInstance().getBaseRoomHelper().getARoomPresenter().getWidgetsHelper();
        widgets.showSeatUserPopWindow(30002, null, -1);
        View card = ((PopupWindow) field(field(widgets, AWidgetsHelper.class, "roomSeatPopwindow"), RoomSeatPopwindow.class, "popupWindow")).getContentView();
        RoomChatTest.showsSoon(card, "阿草");
        AppTestSupport.waitUntil(() -> card.findViewById(R.id.btn_club).getVisibility() == View.VISIBLE);
        card.findViewById(R.id.btn_club).performClick();
        AppTestSupport.waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.text_badge) != null
                && AppTestSupport.inWindow(ShadowDialog.getLatestDialog().findViewById(R.id.text_badge)));
        TextView badge = ShadowDialog.getLatestDialog().findViewById(R.id.text_badge);
        assertEquals("佩戴徽章", badge.getText().toString());
        // A member is offered no 加入.
        assertFalse(ShadowDialog.getLatestDialog().findViewById(R.id.join_club_button).isShown());
        badge.performClick();
        AppTestSupport.waitUntil(() -> "已戴徽章".equals(badge.getText().toString()));
        assertEquals("草草团", DynamicTest.api(30004, "user/info", "infos=in_club_name").getString("in_club_name"));
    }

    private static Object field(Object o, Class<?> c, String name) throws ReflectiveOperationException {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }
}
