/*
 * Tests of the invite screens opened from the Me tab, each run signed in as 20007 unless a test
 * signs in as someone else. `dashboard` opens the invite screen with the intent
 * `ProfileTest.fromMeTab` gives and waits until the invited count reads "2". That way every later
 * read sees loaded data. Money is read through `ProfileTest.info` before and after collecting, to
 * check the stored balance. The share test records request URLs with a listener on the shared
 * request queue and removes it once the reward list has been requested.
 */
package com.pelvonor.chat.modules.invite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.view.View;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.pelvonor.chat.AppTestSupport;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.modules.invite.widget.InviteDiscipleDialog;
import com.pelvonor.chat.modules.me.ProfileTest;
import com.pelvonor.chat.modules.me.WalletTest;
import com.quezhao.huakui.R;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Invites, from the Me tab: the dashboard, collecting the invite money, invited users, disciples. */
@RunWith(RobolectricTestRunner.class)
public class InviteTest {
    @BeforeClass
    public static void servers() {
        AppTestSupport.server();
    }

    @Before
    public void signIn() {
        AppTestSupport.signIn(20007, "seed-token-20007", 1);
    }

    private static InviteActivity dashboard() {
        // The count view is null-checked too, as the wait can run before the layout holds it.
        InviteActivity invite = Robolectric.buildActivity(InviteActivity.class, ProfileTest.fromMeTab(R.id.ll_yaoqing)).setup().get();
        AppTestSupport.waitUntil(() -> invite.findViewById(R.id.tv_invite_count) != null
                && ((TextView) invite.findViewById(R.id.tv_invite_count)).getText().toString().equals("2"));
        return invite;
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void dashboardAndCollectInviteMoney() {
        // The balance is read before the dashboard loads, as the baseline for the collected
        // amount.
        long money = ProfileTest.info("money", 20007, "seed-token-20007").getLongValue("money");
        InviteActivity invite = dashboard();
        TextView waiting = invite.findViewById(R.id.tv_invite_money);
        assertEquals("66", waiting.getText().toString());
        assertEquals("1", ((TextView) invite.findViewById(R.id.tv_invite_disciple_count)).getText().toString());
        AppTestSupport.waitUntil(() -> WalletTest.shows(invite, "好友充值奖励"));

        AppTestSupport.tap(WalletTest.find(invite.getWindow().getDecorView(), "领取"));
        // Collecting is done only when the waiting amount shows "0" and the latest dialog shows
        // the success text.
        AppTestSupport.waitUntil(() -> waiting.getText().toString().equals("0")
                && WalletTest.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "领取成功") != null);
        // The stored balance rises by exactly the 66 the dashboard showed as waiting.
        assertEquals(money + 66, ProfileTest.info("money", 20007, "seed-token-20007").getLongValue("money"));
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void countsOpenTheirDetails() {
        InviteActivity invite = dashboard();
        AppTestSupport.tap(invite.findViewById(R.id.tv_invite_count));
        // the invited users' panel lies over the page, high enough to show them
        View panel = invite.findViewById(R.id.dialog_fragment_container);
        // Tapping the invited count opens a panel in `dialog_fragment_container` holding a pager.
        assertTrue(panel.findViewById(R.id.vp) != null);
        AppTestSupport.waitUntil(() -> WalletTest.find(panel, "兑换的人") != null);
        assertTrue(AppTestSupport.inWindow(WalletTest.find(panel, "兑换的人")));

        AppTestSupport.tap(WalletTest.find(panel, "关闭"));
        // Closing the panel hides its pager; only then is the disciple count tapped.
        AppTestSupport.waitUntil(() -> !panel.findViewById(R.id.vp).isShown());
        AppTestSupport.tap(invite.findViewById(R.id.tv_invite_disciple_count));
        boolean shown = false;
        // Any shown InviteDiscipleDialog that is still showing passes.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            shown |= dialog instanceof InviteDiscipleDialog && dialog.isShowing();
        }
        assertTrue(shown);
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void shareTheInvitation() throws Exception {
        InviteActivity invite = dashboard();
        List<String> answered = new CopyOnWriteArrayList<>();
        // `hear` adds each answered request URL to `answered`. CopyOnWriteArrayList lets the wait
        // read the list while responses add to it.
        RequestQueue.RequestEventListener heard = AppTestSupport.hear(answered);
        AppTestSupport.tap(WalletTest.find(invite.getWindow().getDecorView(), "邀请好友"));
        // the share choices (QQ, 微信, 朋友圈, QQ空间) rise from the bottom; their reward list is asked for
        AppTestSupport.waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.ll_share_wechat) != null
                && answered.stream().anyMatch(url -> url.contains("reward_list_for_share")));
        // Removed once the reward list was requested, so the listener does not stay on the shared
        // queue after this test.
        MySingleton.getInstance().getRequestQueue().removeRequestEventListener(heard);
        Dialog sheet = ShadowDialog.getLatestDialog();
        AppTestSupport.waitUntil(() -> ((TextView) sheet.findViewById(R.id.title)).getText().toString().contains("好友充值你得10%"));
        // the four choices are finger-sized cells side by side in the sheet's window, on a background of their own
        float dp = invite.getResources().getDisplayMetrics().density;
        int[] row = new int[2];
        sheet.findViewById(R.id.ll_share_qq).getLocationInWindow(row);
        int right = 0;
        for (int id : new int[]{R.id.ll_share_qq, R.id.ll_share_wechat, R.id.ll_share_moments, R.id.ll_share_qqzone}) {
            View cell = sheet.findViewById(id);
            int[] at = new int[2];
            cell.getLocationInWindow(at);
            // Each cell must be in the window and at least 48 dp in both directions. It must share
            // the first cell's top and begin at or after the previous cell's right edge, so the
            // four sit in one row without overlap.
            assertTrue(AppTestSupport.inWindow(cell) && cell.getWidth() >= 48 * dp && cell.getHeight() >= 48 * dp
                    && at[1] == row[1] && at[0] >= right);
            right = at[0] + cell.getWidth();
            boolean backed = false;
            // Walks from the cell up through its ancestors. Any background that is not fully
            // transparent counts.
            for (View under = cell; under != null; under = under.getParent() instanceof View ? (View) under.getParent() : null) {
                backed |= under.getBackground() != null && under.getBackground().getOpacity() != PixelFormat.TRANSPARENT;
            }
            assertTrue(backed);
        }

        // A phone with WeChat: its share screen takes the text the app sends it.
        ComponentName wechat = new ComponentName("com.tencent.mm", "com.tencent.mm.Share");
        IntentFilter send = new IntentFilter(Intent.ACTION_SEND, "text/plain");
        send.addCategory(Intent.CATEGORY_DEFAULT);
        // Registers an activity for the package with an ACTION_SEND text/plain filter, so the
        // share intent has a target to resolve to.
        Shadows.shadowOf(invite.getPackageManager()).addActivityIfNotPresent(wechat);
        Shadows.shadowOf(invite.getPackageManager()).addIntentFilterForActivity(wechat, send);
        AppTestSupport.tap(sheet.findViewById(R.id.ll_share_wechat));
        Intent[] shared = new Intent[1];
        // The assignment inside the lambda keeps the last started intent; waiting stops at one
        // aimed at that package.
        AppTestSupport.waitUntil(() -> (shared[0] = Shadows.shadowOf(invite).getNextStartedActivity()) != null && "com.tencent.mm".equals(shared[0].getPackage()));
        assertEquals("想当贵族邀请你一起玩", shared[0].getStringExtra(Intent.EXTRA_SUBJECT));
        // The shared link carries the signed-in user as both inviter and uid.
        assertTrue(shared[0].getStringExtra(Intent.EXTRA_TEXT), shared[0].getStringExtra(Intent.EXTRA_TEXT).endsWith("invite/share?inviter=20007&uid=20007"));
    }

    @Test
    public void invitedUsers() {
        InviteUserActivity users = Robolectric.buildActivity(InviteUserActivity.class, ProfileTest.fromMeTab(R.id.ll_invite)).setup().get();
        // Either label is enough, since the invited-users screen shows its rows under one of the
        // two.
        AppTestSupport.waitUntil(() -> WalletTest.shows(users, "兑换的人") || WalletTest.shows(users, "买东西的人"));
    }

    @Test
    public void invitedUsersTellWhenTheyWereLastActive() {
        // Signs in as 30005 in place of the user from the set-up.
        AppTestSupport.signIn(30005, "seed-token-30005", 1);
        InviteUserActivity users = Robolectric.buildActivity(InviteUserActivity.class, ProfileTest.fromMeTab(R.id.ll_invite)).setup().get();
        AppTestSupport.waitUntil(() -> WalletTest.shows(users, "徒弟一"));
        View row = WalletTest.find(users.getWindow().getDecorView(), "徒弟一");
        // Climbs from the nickname text to the nearest ancestor holding the last-online view, the
        // row itself.
        while (row.findViewById(R.id.item_last_online) == null) {
            row = (View) row.getParent();
        }
        String lastActive = ((TextView) row.findViewById(R.id.item_last_online)).getText().toString();
        assertTrue(lastActive, lastActive.matches("刚刚|\\d+分钟前")); // the seed's users were active when the server started
    }

    @Test
    public void disciples() {
        org.robolectric.android.controller.ActivityController<InviteDiscipleActivity> screen = Robolectric.buildActivity(
                InviteDiscipleActivity.class, ProfileTest.fromMeTab(R.id.ll_invite_disciple)).setup();
        AppTestSupport.waitUntil(() -> WalletTest.shows(screen.get(), "骑士大人"));
        // turned, the screen still holds one list
        screen.recreate();
        AppTestSupport.waitUntil(() -> WalletTest.shows(screen.get(), "骑士大人"));
        // Counting InviteDiscipleFragment instances after recreation catches a second list being
        // added on top of the restored one.
        int lists = 0;
        for (android.support.v4.app.Fragment shown : screen.get().getSupportFragmentManager().getFragments()) {
            lists += shown instanceof InviteDiscipleFragment ? 1 : 0;
        }
        assertEquals(1, lists);
    }
}
