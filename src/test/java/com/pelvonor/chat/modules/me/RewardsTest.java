/*
 * Tests the Me tab's reward and rate screens against the shared test server. Each test signs in a
 * seeded user and clicks its row on the Me tab to open the screen. It waits for the screen to show
 * the server's values, then acts like a user would. Results are read back from the server through
 * ProfileTest.info, so a change only counts once the server holds it. Other test classes supply
 * the helpers, so fromMeTab, meTab and find must keep their current behaviour for these tests to
 * work.
 */
package com.pelvonor.chat.modules.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;

import com.pelvonor.chat.AppTestSupport;
import com.pelvonor.chat.modules.main.MainActivity;
import com.quezhao.huakui.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** My levels, tasks and their rewards, the income and room share rates, and claiming the room fee. */
@RunWith(RobolectricTestRunner.class)
public class RewardsTest {
    /**
     * Runs once before any test in the class, so the test server is up before the first sign-in or
     * request.
     */
    @BeforeClass
    public static void servers() {
        AppTestSupport.server();
    }

    /**
     * Sign-in has to come first: fromMeTab opens the main screen and waits for its nickname, so
     * the row is clicked as this uid.
     */
    private static <T extends Activity> T open(long uid, Class<T> screen, int row) {
        AppTestSupport.signIn(uid, "seed-token-" + uid, 1);
        return Robolectric.buildActivity(screen, ProfileTest.fromMeTab(row)).setup().get();
    }

    /**
     * Reads one field from the server for the uid, using that uid's seeded token, as a long; the
     * tests compare it before and after an action.
     */
    private static long held(long uid, String name) {
        return ProfileTest.info(name, uid, "seed-token-" + uid).getLongValue(name);
    }

    /** The list row that shows the text. */
    private static View row(Activity activity, String text) {
        // find gives the text view itself, and the loop climbs its parents. It stops at the view
        // whose parent is the RecyclerView, which is the whole item, so the row's other widgets,
        // such as task_award, can be looked up in it.
        View row = WalletTest.find(activity.getWindow().getDecorView(), text);
        while (!(row.getParent() instanceof RecyclerView)) {
            row = (View) row.getParent();
        }
        return row;
    }

    @Test
    public void claimTaskRewardOnce() {
        // The balance is read before the screen opens, so the claim's effect is the only change:
        // with 100 coins before, the server must hold 110 after.
        long coins = held(20006, "coins");
        TaskActivity tasks = open(20006, TaskActivity.class, R.id.ll_task);
        AppTestSupport.waitUntil(() -> WalletTest.shows(tasks, "每日登录") && WalletTest.shows(tasks, "填写签名"));
        assertEquals("未完成", ((TextView) row(tasks, "填写签名").findViewById(R.id.task_award)).getText().toString());
        // Only 每日登录 is claimed; 填写签名 stays 未完成, which shows that an unfinished task is not marked
        // claimable.
        row(tasks, "每日登录").findViewById(R.id.task_award).performClick();
        AppTestSupport.waitUntil(() -> "已领取".equals(((TextView) row(tasks, "每日登录").findViewById(R.id.task_award)).getText().toString()));
        assertEquals(coins + 10, held(20006, "coins"));
    }

    @Test
    public void incomeRate() {
        RateActivity rate = open(20004, RateActivity.class, R.id.ll_fencheng);
        // verified (+5), no phone: 50% + 5%
        AppTestSupport.waitUntil(() -> WalletTest.shows(rate, "55%"));
        RecyclerView list = rate.findViewById(R.id.rate_recycleview);
        // The lambda scrolls on every poll, because the list's last item may not be bound until
        // after a layout pass.
        AppTestSupport.waitUntil(() -> { // the steps below the header, as a finger scrolls to them
            list.scrollToPosition(list.getAdapter().getItemCount() - 1);
            return WalletTest.shows(rate, "完成实名认证");
        });
        // The parent of the step's text holds the step's own progress bar and percent text.
        View step = (View) WalletTest.find(rate.getWindow().getDecorView(), "完成实名认证").getParent();
        assertEquals(100, ((ProgressBar) step.findViewById(R.id.item_progress)).getProgress());
        assertEquals("100%", ((TextView) step.findViewById(R.id.item_progress_text)).getText().toString());
        // each step on its own lines, the next below it
        assertTrue(((View) WalletTest.find(rate.getWindow().getDecorView(), "绑定手机").getParent()).getTop() >= step.getBottom());
    }

    @Test
    public void meTabShowsTheWorkedOutRates() {
        AppTestSupport.signIn(20004, "seed-token-20004", 1);
        MainActivity main = SettingsTest.meTab();
        // verified (+5), no phone: 50% + 5%; anchor level 0: the room's 10%
        AppTestSupport.waitUntil(() -> "55%".equals(((TextView) main.findViewById(R.id.tv_fencheng)).getText().toString()));
        assertEquals("10%", ((TextView) main.findViewById(R.id.tv_room_fencheng)).getText().toString());
    }

    @Test
    public void roomRateAndClaimRoomFee() {
        // With 500 money before and a room fee of 120 shown, the server must end at 620 money and
        // 0 room fee after the claim.
        long money = held(20001, "money");
        RoomRateActivity rate = open(20001, RoomRateActivity.class, R.id.ll_room_fencheng);
        AppTestSupport.waitUntil(() -> WalletTest.shows(rate, "15%") && WalletTest.shows(rate, "120"));
        rate.findViewById(R.id.tv_receive).performClick();
        AppTestSupport.waitUntil(() -> held(20001, "money") == money + 120);
        assertEquals(0, held(20001, "room_fee"));
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void myLevels() {
        MyLevelActivity levels = open(20001, MyLevelActivity.class, R.id.ll_dengji);
        AppTestSupport.waitUntil(() -> WalletTest.shows(levels, "消费金币提升财富等级")
                && WalletTest.shows(levels, "收到礼物的积分提升主播等级") && WalletTest.shows(levels, "距离升级还需 9900 经验"));
        // Each page's seek bar shows its exp in the bubble over the thumb: the coins spent, the points received.
        for (String exp : new String[]{String.valueOf(held(20001, "exp")), String.valueOf(held(20001, "income"))}) {
            AppTestSupport.waitUntil(() -> WalletTest.shows(levels, exp));
            // The value has to be in the bubble, tv_progress, and not in some other text that
            // happens to show the same number.
            assertEquals(R.id.tv_progress, WalletTest.find(levels.getWindow().getDecorView(), exp).getId());
        }
        // 财富等级 is the first tab, over the first page (the wealth page): checked, with the line under it
        RadioButton wealth = levels.findViewById(R.id.me_wealth_level);
        View line = levels.findViewById(R.id.top_line);
        assertTrue(wealth.isChecked());
        // The two tabs must not overlap. The underline must lie strictly inside the wealth tab's
        // left and right edges.
        assertTrue(wealth.getRight() <= levels.findViewById(R.id.me_charm_level).getLeft());
        assertTrue(line.getLeft() > wealth.getLeft() && line.getRight() < wealth.getRight());
    }
}
