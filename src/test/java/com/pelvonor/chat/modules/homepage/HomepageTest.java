/*
 * Tests a user's homepage as another signed-in user sees it. `open` signs in as the viewer, builds
 * `HomepageActivity` for the target uid and waits until the page shows that uid. `menu` taps the
 * top-right button and clicks an entry by its text in the latest dialog. Most tests act through
 * the page and then confirm the result with `DynamicTest.api` as the same user. The last test
 * checks `DampView` directly with a `ListView` inside a bare activity.
 */
package com.pelvonor.chat.modules.homepage;

import static com.pelvonor.chat.modules.dynamic.DynamicTest.api;
import static com.pelvonor.chat.modules.dynamic.DynamicTest.findText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvonor.chat.AppTestSupport;
import com.pelvonor.chat.MyApplication;
import com.pelvonor.chat.customview.DampView;
import com.pelvonor.chat.modules.room.activities.BaseRoomActivity;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.quezhao.huakui.R;
import com.tencent.qcloud.timchat.ui.ChatActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** A user's homepage, as another user opens it: profile, follow, blacklist, remark, gift wall, dynamics, chat, room. */
@RunWith(RobolectricTestRunner.class)
public class HomepageTest {
    @BeforeClass
    public static void servers() {
        // Runs once for the class.
        AppTestSupport.server();
    }

    /** Signs in as viewer and opens the homepage of uid, loaded. */
    static HomepageActivity open(long viewer, int uid) {
        AppTestSupport.signIn(viewer, "seed-token-" + viewer, 1);
        MyApplication.flag = 0; // the app was started through the splash screen
        HomepageActivity page = Robolectric.buildActivity(HomepageActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), HomepageActivity.class).putExtra("uid", uid)).setup().get();
        // The page counts as loaded once the id field contains the target uid; for example, uid
        // 10001 must appear in its text.
        AppTestSupport.waitUntil(() -> ((TextView) page.findViewById(R.id.homepage_id)).getText().toString().contains(String.valueOf(uid)));
        return page;
    }

    /** Opens the top-right menu and clicks the entry with the text. */
    static void menu(HomepageActivity page, String entry) {
        page.findViewById(R.id.homepage_edit_more).performClick();
        // The menu opens as a dialog; `findText` searches that dialog's views for the entry's
        // text.
        findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), entry).performClick();
    }

    @Test
    public void showsTheProfileAndGiftWall() {
        HomepageActivity page = open(10002, 10001);
        assertEquals("小雨", ((TextView) page.findViewById(R.id.homepage_nickname)).getText().toString());
        // The viewer 10002 is expected to be following 10001 already in the seed data.
        assertEquals("已关注", ((TextView) page.findViewById(R.id.homepage_fav_layout)).getText().toString());
        assertEquals(View.VISIBLE, page.findViewById(R.id.homepage_gift_layout).getVisibility());
        page.findViewById(R.id.relative_gift_wall).performClick();
        // The gift wall opens as a fragment; the wait ensures its view exists before its first
        // fragment is searched for a gift name.
        AppTestSupport.waitUntil(() -> !page.getSupportFragmentManager().getFragments().isEmpty());
        assertNotNull(findText(page.getSupportFragmentManager().getFragments().get(0).getView(), "棒棒糖"));
    }

    @Test
    public void followFromTheHomepage() throws Exception {
        HomepageActivity page = open(10008, 10003);
        page.findViewById(R.id.homepage_fav_layout).performClick();
        // The label changes only after the follow request has been answered; the check after it
        // confirms `is_fav` through the viewer's own API call.
        AppTestSupport.waitUntil(() -> "已关注".equals(((TextView) page.findViewById(R.id.homepage_fav_layout)).getText().toString()));
        assertEquals("关注成功", ShadowToast.getTextOfLatestToast());
        assertEquals(1, api(10008, "user/info", "infos=is_fav&uid=10003").getIntValue("is_fav"));
    }

    @Test
    public void blacklistFromTheMenu() throws Exception {
        HomepageActivity page = open(10007, 10006);
        menu(page, "加入黑名单");
        AppTestSupport.waitUntil(() -> "已加入黑名单".equals(ShadowToast.getTextOfLatestToast()));
        // `is_black` is read as the blocking user 10007, for the user 10006 they blocked.
        assertEquals(1, api(10007, "user/info", "infos=is_black&uid=10006").getIntValue("is_black"));
    }

    /** The staff (官方客服) locks 徒弟三's account from his homepage's menu: his token stops working until she unlocks it. */
    @Test
    public void staffLocksAndUnlocksAnAccount() throws Exception {
        menu(open(10000, 30009), "封停帐号");
        ((AlertDialog) ShadowDialog.getLatestDialog()).findViewById(R.id.yes).performClick();
        AppTestSupport.waitUntil(() -> ShadowToast.showedToast("操作成功"));
        // Once locked, requests with 30009's seed token fail with this error code.
        assertEquals("uid_or_token_err", api(30009, "user/info", "infos=coins").getString("err_code"));
        // Clearing the toasts makes the next wait see a new success toast, not the one from
        // locking.
        ShadowToast.reset();
        menu(open(10000, 30009), "解封帐号");
        AppTestSupport.waitUntil(() -> ShadowToast.showedToast("操作成功"));
        // After unlocking, the same token is accepted again.
        assertEquals("ok", api(30009, "user/info", "infos=coins").getString("status"));
    }

    @Test
    public void remarkShowsInsteadOfTheNickname() {
        HomepageActivity page = open(10004, 10005);
        menu(page, "添加备注");
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.dialog_edittext)).setText("跳舞的");
        dialog.findViewById(R.id.dialog_confirm).performClick();
        // The nickname field shows the remark once the request returns, and the remark view is
        // made visible.
        AppTestSupport.waitUntil(() -> "跳舞的".equals(((TextView) page.findViewById(R.id.homepage_nickname)).getText().toString()));
        assertEquals(View.VISIBLE, page.findViewById(R.id.homepage_remark).getVisibility());
    }

    @Test
    public void dynamicsOpenTheUsersPosts() throws Exception {
        for (int i = 0; i < 20; i++) {
            // Twenty newer posts push the seed post past the first page, so the list must load
            // more to reach it.
            api(10001, "dynamic/create", "content=newer" + i); // the seed post moves to the second page
        }
        HomepageActivity page = open(10002, 10001);
        page.findViewById(R.id.relative_new).performClick();
        Intent started = AppTestSupport.waitForStarted(page);
        assertEquals(10001, started.getIntExtra("uid", 0));
        HomePageDynamicDetailActivity posts = Robolectric.buildActivity(HomePageDynamicDetailActivity.class, started).setup().get();
        RecyclerView list = posts.findViewById(R.id.lrv_one_to_one_list);
        AppTestSupport.waitUntil(() -> {
            list.scrollBy(0, 100);
            // Reporting an idle scroll state is what makes the list check whether it is at its end
            // and load the next page.
            list.onScrollStateChanged(RecyclerView.SCROLL_STATE_IDLE); // the scroll settles, at the end it loads more
            return findText(posts.getWindow().getDecorView(), "今天的晚霞好美") != null;
        });
    }

    @Test
    public void chatStartsWithTheUser() {
        HomepageActivity page = open(10002, 10001);
        page.findViewById(R.id.homepage_chat_layout).performClick();
        Intent started = AppTestSupport.waitForStarted(page);
        assertEquals(ChatActivity.class.getName(), started.getComponent().getClassName());
        // The chat intent carries the uid as a string plus the nickname and avatar path taken from
        // the loaded profile.
        assertEquals("10001", started.getStringExtra("identify"));
        assertEquals("小雨", started.getStringExtra("nickname"));
        assertEquals("img/avatar_10001.png", started.getStringExtra("avatar"));
    }

    @Test
    public void roomEntersTheUsersRoom() {
        HomepageActivity page = open(10005, 10002);
        page.findViewById(R.id.homepage_room_layout).performClick();
        Intent started = AppTestSupport.waitForStarted(page);
        assertEquals(BaseRoomActivity.class.getName(), started.getComponent().getClassName());
        // The room id is read from the `RoomController` singleton, set when the room is entered
        // from the page.
        assertEquals("10002", RoomController.getInstance().getRoomManager().getRoomId());
    }

    /** A page's stretching scroll view (DampView, set up with no label) lets a list inside it scroll and fling. */
    @Test
    public void listInADampViewScrollsAndFlings() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        DampView page = new DampView(activity);
        ListView list = new ListView(activity);
        // Nested scrolling must be on for the list to offer its scrolls and flings to the
        // `DampView` around it.
        list.setNestedScrollingEnabled(true);
        page.addView(list);
        list.startNestedScroll(View.SCROLL_AXIS_VERTICAL);
        int[] consumed = new int[2];
        list.dispatchNestedPreScroll(0, 30, consumed, null);
        // `consumed[1]` of 0 means the parent took none of the 30 px pre-scroll, so the list
        // scrolls all of it itself.
        assertEquals(0, consumed[1]);
        // `false` means the parent does not claim the fling, so the list flings itself.
        assertFalse(list.dispatchNestedPreFling(0, 2000));
    }
}
