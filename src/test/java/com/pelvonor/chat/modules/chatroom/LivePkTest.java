package com.pelvonor.chat.modules.chatroom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.view.animation.Transformation;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.app.AlertDialog;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import com.pelvonor.chat.AppTestSupport;
import com.pelvonor.chat.MyApplication;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;
import com.pelvonor.chat.customview.dialog.ReceiveRewardDialog;
import com.pelvonor.chat.modules.chatroom.adapter.RoomTrueLoveAdapter;
import com.pelvonor.chat.modules.chatroom.fragment.RoomTrueLoveFragment;
import com.pelvonor.chat.modules.chatroom.fragment.RoomCommunicateFragment;
import com.pelvonor.chat.modules.chatroom.widget.dialog.RoomPerformanceDialog;
import com.pelvonor.chat.modules.chatroom.fragment.RoomFavFragment;
import com.pelvonor.chat.model.PKInfo;
import com.pelvonor.chat.modules.chatroom.helper.RoomGiftsManager;
import com.pelvonor.chat.modules.chatroom.model.GiftModel;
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

/**
 * The anchor's side of a live room: PK between 糖糖 (10003, this app, in her own live room) and 小雨
 * (10001, in hers, acting through the server), and a refused invitation; 小雨 founding her fan club;
 * 阿花 (30001) inviting 阿草 (30002) from her friend list, the scores, quitting; 阿月 (30008) matched at
 * random with 阿星 (30010), and her bonus; 阿草 inviting a member of her fan club; 小鹿 (10006) asked for her talent.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LivePkTest {
    @BeforeClass
    public static void servers() {
        AppTestSupport.server();
    }

    /** The anchor opens the own live room (it is live already). */
    private static BaseRoomActivity openOwnRoom(long uid) {
        AppTestSupport.signIn(uid, "seed-token-" + uid, 2);
        MyApplication.flag = 0;
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        RoomController.getInstance().startVoiceRoom(from, String.valueOf(uid));
        Intent started = Shadows.shadowOf(from).getNextStartedActivity();
        BaseRoomActivity room = Robolectric.buildActivity(BaseRoomActivity.class, started).setup().get();
        AppTestSupport.waitUntil(() -> RoomController.getInstance().isRoomIn() && RoomController.getInstance().isAnchor()
                && RoomController.getInstance().getBaseRoomHelper().getPkRoomHelper() != null);
        return room;
    }

    private static PkRoomHelper broadcast() throws Exception {
        openOwnRoom(10003);
        RoomChatTest.waitForRoomTopic();
        assertEquals("ok", DynamicTest.api(10001, "room/in", "id=10001").getString("status"));
        return RoomController.getInstance().getBaseRoomHelper().getPkRoomHelper();
    }

    /** 小雨 invites; 糖糖 accepts from the answer dialog and both rooms switch to the PK view, which shows both anchors at 0. */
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
        AppTestSupport.waitUntil(() -> "糖糖".equals(text(pk, R.id.fragment_nickname)) && "小雨".equals(text(pk, R.id.fragment_pk_nickname))
                && "0".equals(text(pk, R.id.fragment_jifen)) && "0".equals(text(pk, R.id.fragment_pk_jifen)));
        // Two awards in 小雨's room, the second while the first one's banner still slides in: the second, one that stays
        // 5 s, stays so long once it has slid in, then fades (0.3 s).
        View banner = pk.getPkRoomFragment().getView().findViewById(R.id.award_right);
        String award = "{\"from_uid\":10005,\"from_nickname\":\"Lily\",\"roomid\":10001,\"from_roomid\":\"10001\",\"all_draw_effect\":1,";
        RoomGiftsManager.getInstance().addAwardInfo(JSON.parseObject(award + "\"type\":1,\"win_coin\":100}", GiftModel.class));
        // The slide-in's first frame is drawn, as a screen draws it.
        banner.getAnimation().initialize(banner.getWidth(), banner.getHeight(), ((View) banner.getParent()).getWidth(), ((View) banner.getParent()).getHeight());
        banner.getAnimation().getTransformation(SystemClock.uptimeMillis(), new Transformation());
        RoomGiftsManager.getInstance().addAwardInfo(JSON.parseObject(award + "\"type\":2,\"win_coin\":200}", GiftModel.class));
        ShadowLooper.idleMainLooper(4000, TimeUnit.MILLISECONDS);
        assertTrue(banner.isShown() && DynamicTest.findText(banner, "200金币") != null);
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
        assertFalse(banner.isShown());
    }

    /** 阿雪 (30011, this app, in her live room) accepts a PK with 阿霞 (30012, in hers); on 阿霞's card she taps 关闭视频: her room covers 阿霞's video, and the card offers to open it again. */
    @Test
    public void closeTheOpponentsVideo() throws Exception {
        openOwnRoom(30011);
        RoomChatTest.waitForRoomTopic();
        assertEquals("ok", DynamicTest.api(30012, "room/in", "id=30012").getString("status"));
        PkRoomHelper pk = RoomController.getInstance().getBaseRoomHelper().getPkRoomHelper();
        assertEquals("ok", DynamicTest.api(30012, "pk/apply", "to_uid=30011").getString("status"));
        AppTestSupport.waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.dialog_pk_accept) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_pk_accept).performClick();
        AppTestSupport.waitUntil(() -> pk.isPKMode() && "阿霞".equals(text(pk, R.id.fragment_pk_nickname)));
        View cover = pk.getPkRoomFragment().getView().findViewById(R.id.fragment_close_bg);
        assertEquals(View.GONE, cover.getVisibility());
        AppTestSupport.tap(pk.getPkRoomFragment().getView().findViewById(R.id.fragment_pk_avatar));
        View card = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        TextView video = card.findViewById(R.id.btn_close_video);
        AppTestSupport.waitUntil(() -> video.isShown() && "关闭视频".equals(video.getText().toString()));
        video.performClick();
        AppTestSupport.waitUntil(() -> cover.getVisibility() == View.VISIBLE);
        pk.getPkRoomFragment().getView().findViewById(R.id.fragment_pk_avatar).performClick();
        AppTestSupport.waitUntil(() -> "打开视频".equals(video.getText().toString()));
        // With only the video closed, the card offers 全部关闭, and it closes the sound as well.
        TextView all = card.findViewById(R.id.btn_close_all);
        assertEquals("全部关闭", all.getText().toString());
        Thread.sleep(1000); // the card takes one tap a second, by the wall clock
        all.performClick();
        AppTestSupport.waitUntil(() -> RoomController.getInstance().isCloseAudio());
        assertTrue(RoomController.getInstance().isCloseVideo());
        assertEquals(View.VISIBLE, cover.getVisibility());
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
        AppTestSupport.tap(widgets.getRoomActionList().findViewById(R.id.linearLayout_fans_group));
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

    /**
     * 糖糖 opens her room's rank from the income box; its 真爱团 page's 真爱列表 shows her club's list over the rank.
     * 老王, in her club but not in her room, is not active; once he comes in, the 活跃列表 tab lists him, the notice gone.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void ownerOpensTheClubList() throws Exception {
        assertEquals("ok", DynamicTest.api(10004, "club/join", "to_uid=10003").getString("status"));
        openOwnRoom(10003);
        View income = ((WidgetsHelper) RoomController.getInstance().getBaseRoomHelper().getARoomPresenter().getWidgetsHelper())
                .getRoomActionList().findViewById(R.id.textView_jifen);
        AppTestSupport.waitUntil(income::isShown);
        AppTestSupport.tap(income);
        AppTestSupport.waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.rank_true_love_title) != null);
        Dialog rank = ShadowDialog.getLatestDialog();
        AppTestSupport.tap(rank.findViewById(R.id.rank_true_love_title));
        AppTestSupport.tap(rank.findViewById(R.id.rank_true_love_list));
        AppTestSupport.waitUntil(() -> rank.findViewById(R.id.back) != null && AppTestSupport.inWindow(rank.findViewById(R.id.back)));
        View list = rank.findViewById(R.id.container);
        View active = ((FragmentStatePagerAdapter) ((ViewPager) list.findViewById(R.id.viewpager)).getAdapter()).getItem(0).getView();
        RoomChatTest.showsSoon(active, "没有活跃");
        assertEquals("ok", DynamicTest.api(10004, "room/in", "id=10003").getString("status"));
        AppTestSupport.tap(list.findViewById(R.id.text_left));
        RecyclerView rows = active.findViewById(R.id.recyclerView);
        AppTestSupport.waitUntil(() -> rows.getAdapter().getItemCount() > 0);
        assertNull(DynamicTest.findText(active, "没有活跃"));
    }

    /**
     * 小鹿 (10006, this app, in her live room) offers a talent priced in a 话筒; 老王 (10004) sends it
     * from her skill list (the request the list's send button makes): once the gift has shown, she sees his request;
     * then 骑士大人's, under his own name. First 老王, in this app, opens her talent panel from her skill line in her room.
     */
    @Test
    public void skillGiftShowsRequestToAnchor() throws Exception {
        assertEquals("ok", DynamicTest.api(10006, "user/create-skill", "content=" + java.net.URLEncoder.encode("唱首情歌", "UTF-8") + "&gift_id=3").getString("status"));
        String skillId = DynamicTest.api(10006, "user/info", "infos=skill_list").getJSONArray("skill_list").getJSONObject(0).getString("skill_id");
        AppTestSupport.signIn(10004, "seed-token-10004", 1);
        MyApplication.flag = 0;
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        RoomController.getInstance().startVoiceRoom(from, "10006");
        BaseRoomActivity viewer = Robolectric.buildActivity(BaseRoomActivity.class, Shadows.shadowOf(from).getNextStartedActivity()).setup().get();
        AppTestSupport.waitUntil(() -> viewer.findViewById(R.id.setting_performance) != null && AppTestSupport.inWindow(viewer.findViewById(R.id.setting_performance)));
        AppTestSupport.tap(viewer.findViewById(R.id.setting_performance));
        AppTestSupport.waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.dialog_recyclerview) != null
                && DynamicTest.findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "唱首情歌") != null);
        // The panel's texts read on its own background, not over the room.
        Dialog talents = ShadowDialog.getLatestDialog();
        View content = ((ViewGroup) talents.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(content.getBackground() instanceof ColorDrawable && ((ColorDrawable) content.getBackground()).getAlpha() == 255);
        for (View text : new View[]{DynamicTest.findText(content, "唱首情歌"), DynamicTest.findText(content, "赠送"), talents.findViewById(R.id.dialog_title)}) {
            int[] at = new int[2], panel = new int[2];
            text.getLocationInWindow(at);
            content.getLocationInWindow(panel);
            assertTrue(text.isShown() && at[1] >= panel[1] && at[1] + text.getHeight() <= panel[1] + content.getHeight());
        }
        talents.dismiss();
        AppTestSupport.tap(RoomController.getInstance().getBaseRoomHelper().getLiveRoomFragment().getView().findViewById(R.id.imageButton_close));
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_room_out).performClick();
        AppTestSupport.waitUntil(() -> !RoomController.getInstance().isRoomIn());
        openOwnRoom(10006);
        RoomChatTest.waitForRoomTopic();
        assertEquals("ok", DynamicTest.api(10004, "room/in", "id=10006").getString("status"));
        assertEquals("ok", DynamicTest.api(10004, "gift-log/create", "gift_id=3&created_from=skill&skill_id=" + skillId
                + "&to_uid=10006&roomid=10006&number=1&created_in=room&created_in_id=10006").getString("status"));
        AppTestSupport.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof RoomPerformanceDialog && ShadowDialog.getLatestDialog().isShowing());
        Dialog request = ShadowDialog.getLatestDialog();
        assertEquals("唱首情歌", ((TextView) request.findViewById(R.id.tv_content)).getText().toString());
        assertEquals("老王", ((TextView) request.findViewById(R.id.tv_name)).getText().toString());
        // The request reads on its own opaque background, not over the room.
        View card = ((ViewGroup) request.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(card.getBackground() instanceof ColorDrawable && ((ColorDrawable) card.getBackground()).getAlpha() == 255);
        for (int id : new int[]{R.id.tv_name, R.id.tv_content, R.id.tv_sure}) {
            assertTrue(AppTestSupport.inWindow(request.findViewById(id)));
        }
        // She closes it; the next request, from 骑士大人 (a knight), shows its own sender with his noble badge.
        request.findViewById(R.id.tv_sure).performClick();
        assertEquals("ok", DynamicTest.api(20008, "room/in", "id=10006").getString("status"));
        assertEquals("ok", DynamicTest.api(20008, "gift-log/create", "gift_id=3&created_from=skill&skill_id=" + skillId
                + "&to_uid=10006&roomid=10006&number=1&created_in=room&created_in_id=10006").getString("status"));
        AppTestSupport.waitUntil(() -> request.isShowing());
        assertEquals("骑士大人", ((TextView) request.findViewById(R.id.tv_name)).getText().toString());
        assertTrue(request.findViewById(R.id.user_noob).isShown());
        DynamicTest.api(20008, "room/out", "id=10006");
    }

    /** Whether 阿木's (30003) request for the link mic of the room gets the answer code ("ok", or the error code). */
    private static boolean wantTalkAnswers(String roomId, String code) {
        try {
            JSONObject r = DynamicTest.api(30003, "room/want-talk", "id=" + roomId);
            return code.equals("ok".equals(r.getString("status")) ? "ok" : r.getString("err_code"));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** 阿星 (30010, this app, in her live room) closes the link mic from its panel: 阿木's request is refused; she opens it again and it goes through. */
    @Test
    public void anchorClosesAndOpensTheLinkMic() throws Exception {
        openOwnRoom(30010);
        WidgetsHelper widgets = (WidgetsHelper) RoomController.getInstance().getBaseRoomHelper().getARoomPresenter().getWidgetsHelper();
        widgets.getRoomMessageList().findViewById(R.id.room_mic_connect).performClick();
        AppTestSupport.waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.button_mic_opera) != null);
        View button = ShadowDialog.getLatestDialog().findViewById(R.id.button_mic_opera);
        assertNotNull(((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0).getBackground());
        button.performClick();
        AppTestSupport.waitUntil(() -> wantTalkAnswers("30010", "no_talk"));
        button.performClick();
        AppTestSupport.waitUntil(() -> wantTalkAnswers("30010", "ok"));
    }

    /** The PK button of the row that shows the nickname in the friend list of the anchor's message panel, as shown there. */
    private static TextView pkButton(BaseRoomActivity room, String nickname) {
        for (Fragment f : room.getSupportFragmentManager().getFragments()) {
            for (Fragment page : f instanceof RoomCommunicateFragment ? f.getChildFragmentManager().getFragments() : new ArrayList<Fragment>()) {
                View row = page instanceof RoomFavFragment && page.getView() != null ? DynamicTest.findText(page.getView(), nickname) : null;
                while (row != null && !(row.getParent() instanceof RecyclerView)) {
                    row = (View) row.getParent();
                }
                if (row != null) {
                    return (TextView) row.findViewById(R.id.item_invite_pk);
                }
            }
        }
        return null;
    }

    /**
     * 阿花 (30001, this app, in her live room) opens the PK panel, taps 邀请好友 and invites her friend
     * 阿草 (30002, in hers) by a finger's tap on 邀请PK in his row of the friend list; 阿草 accepts and 阿花's room switches to the PK view.
     */
    private static PkRoomHelper pkWithFriend(BaseRoomActivity room) throws Exception {
        RoomChatTest.waitForRoomTopic();
        assertEquals("ok", DynamicTest.api(30002, "room/in", "id=30002").getString("status"));
        WidgetsHelper widgets = (WidgetsHelper) RoomController.getInstance().getBaseRoomHelper().getARoomPresenter().getWidgetsHelper();
        widgets.getRoomActionList().findViewById(R.id.room_pk).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_pk_invite_friend).performClick();
        AppTestSupport.waitUntil(() -> panel(room) != null);
        panel(room).findViewById(R.id.fragment_fav).performClick();
        // The 关注 page slides in as frames are drawn (computeScroll), which Robolectric's legacy graphics does not do.
        ViewPager pages = panel(room).findViewById(R.id.fragment_viewpager);
        AppTestSupport.waitUntil(() -> {
            pages.computeScroll();
            return pkButton(room, "阿草") != null && pages.getScrollX() == pages.getWidth();
        });
        TextView invite = pkButton(room, "阿草");
        assertEquals("邀请PK", invite.getText().toString());
        AppTestSupport.tap(invite);
        AppTestSupport.waitUntil(() -> room.getString(R.string.pk_invite_toast).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("ok", DynamicTest.api(30002, "pk/accept", "to_uid=30001").getString("status"));
        PkRoomHelper pk = RoomController.getInstance().getBaseRoomHelper().getPkRoomHelper();
        AppTestSupport.waitUntil(pk::isPKMode);
        return pk;
    }

    /**
     * The first pk_info of a PK comes to 糖糖's idle room, and later one that ends it: her app listens to 小雨's room
     * (the topic of the pk_info's other side) while the PK lasts, and no more once it is over.
     */
    @Test
    public void pkTopicsEndWithThePk() throws Exception {
        PkRoomHelper pk = broadcast();
        pk.pkInfo(JSON.parseObject("{\"roomid\":\"10003\",\"stage\":\"1\",\"pk_time\":60,\"punish_time\":10,"
                + "\"info1\":{\"user\":{\"uid\":\"10003\",\"live_code\":\"10003\",\"nickname\":\"糖糖\"},\"topic\":[\"room/10003\"]},"
                + "\"info2\":{\"user\":{\"uid\":\"10001\",\"live_code\":\"10001\",\"nickname\":\"小雨\"},\"topic\":[\"room/10001\"]}}", PKInfo.class));
        assertTrue(pk.isPKMode() && listening().contains("room/10001"));
        pk.pkInfo(JSON.parseObject("{\"roomid\":\"10003\",\"stage\":\"0\"}", PKInfo.class));
        assertFalse(pk.isPKMode() || listening().contains("room/10001"));
    }

    /** The chat topics that the app's chat connection listens to. */
    private static java.util.Set<?> listening() throws ReflectiveOperationException {
        java.lang.reflect.Field f = com.pelvonor.chat.thridparty.LMQ.MqttReceiver.class.getDeclaredField("topicFilters");
        f.setAccessible(true);
        return (java.util.Set<?>) f.get(com.pelvonor.chat.thridparty.LMQ.MqttReceiver.getInstance());
    }

    /** The anchor's message panel (chats, friends, fan club), once shown. */
    private static View panel(BaseRoomActivity room) {
        for (Fragment f : room.getSupportFragmentManager().getFragments()) {
            if (f instanceof RoomCommunicateFragment) {
                return f.getView();
            }
        }
        return null;
    }

    private static int left(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        return at[0];
    }

    private static String text(PkRoomHelper pk, int id) {
        return ((TextView) pk.getPkRoomFragment().getView().findViewById(id)).getText().toString();
    }

    /**
     * In the PK a gift to 阿花 raises her score, one to 阿草 raises his; 阿花's room shows both, and each gift's row
     * with its sender inside its half: 骑士大人's (a knight's row) on her own side, 阿水's on 阿草's (the right);
     * her side's user list shows 骑士大人 in one row.
     */
    @Test
    public void giftsRaisePkScores() throws Exception {
        PkRoomHelper pk = pkWithFriend(openOwnRoom(30001));
        assertEquals("ok", DynamicTest.api(20008, "gift-log/create", "gift_id=1&to_uid=30001&roomid=30001&number=3").getString("status"));
        assertEquals("ok", DynamicTest.api(30004, "gift-log/create", "gift_id=1&to_uid=30002&roomid=30002&number=5").getString("status"));
        View rows = pk.getPkRoomFragment().getView().findViewById(R.id.fragment_gift_container);
        AppTestSupport.waitUntil(() -> DynamicTest.findText(rows.findViewById(R.id.gift_view_1), "骑士大人") != null
                && DynamicTest.findText(rows.findViewById(R.id.gift_enemy_view_1), "阿水") != null);
        View ours = rows.findViewById(R.id.gift_view_1), theirs = rows.findViewById(R.id.gift_enemy_view_1);
        int middle = left(rows) + rows.getWidth() / 2;
        assertTrue(AppTestSupport.inWindow(ours) && left(ours) >= left(rows) && left(ours) + ours.getWidth() <= middle);
        assertTrue(AppTestSupport.inWindow(theirs) && left(theirs) >= middle && left(theirs) + theirs.getWidth() <= left(rows) + rows.getWidth());
        AppTestSupport.waitUntil(() -> "30".equals(text(pk, R.id.fragment_jifen)) && "50".equals(text(pk, R.id.fragment_pk_jifen)));
        // 骑士大人 comes into her room: her side's user list shows him in one row (under 80dp), his name and 关注 on screen.
        assertEquals("ok", DynamicTest.api(20008, "room/in", "id=30001").getString("status"));
        AppTestSupport.tap(pk.getPkRoomFragment().getView().findViewById(R.id.fragment_user_list));
        AppTestSupport.waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.item_name) != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.item_name).isShown());
        View name = ShadowDialog.getLatestDialog().findViewById(R.id.item_name);
        View row = name;
        while (!(row.getParent() instanceof RecyclerView)) {
            row = (View) row.getParent();
        }
        assertEquals("骑士大人", ((TextView) name).getText().toString());
        assertTrue(row.getHeight() < 160 && AppTestSupport.inWindow(name) && AppTestSupport.inWindow(row.findViewById(R.id.item_list_fav)));
        ShadowDialog.getLatestDialog().dismiss();
        DynamicTest.api(20008, "room/out", "id=30001");
        assertEquals("ok", DynamicTest.api(30002, "pk/quit", "to_uid=30001").getString("status"));
        AppTestSupport.waitUntil(() -> !pk.isPKMode());
    }

    /**
     * 阿花 sees both scores, 阿草, the timer and the PK gift strip; she closes the PK from its close button and confirms,
     * as its words say, that the PK ends: the PK is over for both, so 阿草 may invite her again.
     */
    @Test
    public void quitEndsPkForBoth() throws Exception {
        PkRoomHelper pk = pkWithFriend(openOwnRoom(30001));
        View screen = pk.getPkRoomFragment().getView();
        AppTestSupport.waitUntil(() -> "阿草".equals(text(pk, R.id.fragment_pk_nickname)));
        for (int id : new int[]{R.id.fragment_jifen, R.id.fragment_pk_jifen, R.id.fragment_pk_avatar, R.id.fragment_pk_nickname,
                R.id.fragment_count_down_time, R.id.fragment_gift_container, R.id.fragment_blood, R.id.fragment_pk_blood}) {
            assertTrue(screen.getResources().getResourceEntryName(id), AppTestSupport.inWindow(screen.findViewById(id)));
        }
        // Each side of the score bar shows in its own colour.
        Drawable ourBar = screen.findViewById(R.id.fragment_blood).getBackground(), theirBar = screen.findViewById(R.id.fragment_pk_blood).getBackground();
        assertTrue(ourBar instanceof ColorDrawable && theirBar instanceof ColorDrawable
                && ((ColorDrawable) ourBar).getColor() != ((ColorDrawable) theirBar).getColor());
        AppTestSupport.tap(screen.findViewById(R.id.fragment_close));
        assertEquals("正在PK中，确定要结束PK吗？", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.content)).getText().toString());
        ((AlertDialog) ShadowDialog.getLatestDialog()).findViewById(R.id.yes).performClick();
        AppTestSupport.waitUntil(() -> !pk.isPKMode());
        assertEquals("ok", DynamicTest.api(30002, "pk/apply", "to_uid=30001").getString("status"));
        assertEquals("ok", DynamicTest.api(30001, "pk/refuse", "to_uid=30002").getString("status"));
    }

    /**
     * 阿月 (30008, this app) and 阿星 (30010) meet by random matching in a PK of two seconds (the
     * chat.pk_time setting); a gift makes 阿月 win, and she takes the bonus from the result.
     */
    @Test
    public void matchedPkWinnerTakesBonus() throws Exception {
        BaseRoomActivity room = openOwnRoom(30008);
        RoomChatTest.waitForRoomTopic();
        assertEquals("ok", DynamicTest.api(30010, "room/in", "id=30010").getString("status"));
        WidgetsHelper widgets = (WidgetsHelper) RoomController.getInstance().getBaseRoomHelper().getARoomPresenter().getWidgetsHelper();
        widgets.getRoomActionList().findViewById(R.id.room_pk).performClick();
        Dialog panel = ShadowDialog.getLatestDialog();
        panel.findViewById(R.id.dialog_pk_match).performClick();
        AppTestSupport.waitUntil(() -> panel.findViewById(R.id.dialog_pk_match_time).getVisibility() == View.VISIBLE);
        System.setProperty("chat.pk_time", "2");
        try {
            assertEquals("ok", DynamicTest.api(30010, "pk/join-season", "").getString("status"));
        } finally {
            System.clearProperty("chat.pk_time");
        }
        PkRoomHelper pk = RoomController.getInstance().getBaseRoomHelper().getPkRoomHelper();
        AppTestSupport.waitUntil(pk::isPKMode);
        assertEquals("ok", DynamicTest.api(30003, "gift-log/create", "gift_id=1&to_uid=30008&roomid=30008&number=1").getString("status"));
        View award = pk.getPkRoomFragment().getView().findViewById(R.id.fragement_award_ani);
        AppTestSupport.waitUntil(() -> award.getVisibility() == View.VISIBLE);
        long coins = DynamicTest.api(30008, "user/info", "infos=coins").getLongValue("coins");
        award.performClick();
        AppTestSupport.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof ReceiveRewardDialog);
        assertEquals(coins + 200, DynamicTest.api(30008, "user/info", "infos=coins").getLongValue("coins"));
        AppTestSupport.waitUntil(() -> "金币×200".equals(text(pk, R.id.fragment_award_left)));
    }

    /** 阿草 (30002, this app, in her live room) invites 阿水 (30004), a member of her fan club, from the club page of her message panel. */
    @Test
    public void anchorInvitesClubMember() throws Exception {
        BaseRoomActivity room = openOwnRoom(30002);
        WidgetsHelper widgets = (WidgetsHelper) RoomController.getInstance().getBaseRoomHelper().getARoomPresenter().getWidgetsHelper();
        widgets.getRoomMessageList().findViewById(R.id.room_message).performClick();
        AppTestSupport.waitUntil(() -> panel(room) != null);
        panel(room).findViewById(R.id.fragment_true_love).performClick();
        AppTestSupport.waitUntil(() -> clubRows(room) != null && clubRows(room).getItemCount() > 0);
        RoomTrueLoveAdapter rows = clubRows(room);
        RoomTrueLoveAdapter.ViewHolder row = rows.createViewHolder(new FrameLayout(room), 0);
        rows.bindViewHolder(row, 0);
        assertEquals("阿水", ((TextView) row.itemView.findViewById(R.id.item_nickname)).getText().toString());
        row.itemView.findViewById(R.id.item_click).performClick();
        AppTestSupport.waitUntil(() -> "0".equals(rows.getmDatas().get(0).getButton_click()));
        JSONObject invitation = DynamicTest.api(30004, "user/info", "infos=msg_list&uid=30002").getJSONObject("msg_list")
                .getJSONArray("list").getJSONObject(0).getJSONObject("data");
        assertEquals("live/room", invitation.getJSONArray("custom").getJSONObject(1).getString("type"));
    }

    private static RoomTrueLoveAdapter clubRows(BaseRoomActivity room) {
        for (Fragment f : room.getSupportFragmentManager().getFragments()) {
            for (Fragment page : f instanceof RoomCommunicateFragment ? f.getChildFragmentManager().getFragments() : new ArrayList<Fragment>()) {
                View list = page instanceof RoomTrueLoveFragment && page.getView() != null ? page.getView().findViewById(R.id.lrv_one_to_one_list) : null;
                if (list != null) {
                    return (RoomTrueLoveAdapter) ((LRecyclerViewAdapter) ((RecyclerView) list).getAdapter()).getInnerAdapter();
                }
            }
        }
        return null;
    }
}
